package com.fenlelia.jump2bot.admin.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.admin.logica.Yo
import com.fenlelia.jump2bot.avisos.datos.Fcm
import com.fenlelia.jump2bot.avisos.logica.EstadoAvisos
import com.fenlelia.jump2bot.avisos.logica.PasoActivar
import com.fenlelia.jump2bot.avisos.logica.TextoAvisos
import com.fenlelia.jump2bot.avisos.logica.estadoAvisos
import com.fenlelia.jump2bot.avisos.logica.pasoAlActivar
import com.fenlelia.jump2bot.avisos.logica.textoAvisos
import com.fenlelia.jump2bot.comun.abrirWeb
import com.fenlelia.jump2bot.comun.logica.enlacePrivacidad
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * La pestaña Ajustes del panel: la cuenta de quien ha entrado, la segunda verificación, los avisos,
 * las sesiones y el botón de cerrar la sesión, que llama a [alSalir].
 */
@Composable
fun PantallaAjustes(
    modelo: AjustesModelo,
    alcance: CoroutineScope,
    alSalir: () -> Unit,
    ajusteHuella: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    val yo = modelo.yo
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Spacer(Modifier.height(16.dp)) }

        if (yo == null) {
            // Sin la cuenta se espera a que llegue, o se muestra el fallo con un reintento.
            item {
                val fallo = modelo.falloCarga
                if (fallo == null) {
                    CircularProgressIndicator()
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Fallo(fallo)
                        // The retry runs in the caller's scope, not in a scope tied to this item.
                        OutlinedButton(onClick = { alcance.launch { modelo.cargar() } }) {
                            Text(stringResource(R.string.admin_reintentar))
                        }
                    }
                }
            }
        } else {
            // The cards that need the account appear only once yo has loaded.
            item { MiCuenta(yo, modelo, alcance) }
            item { DosPasos(yo, modelo, alcance) }
            item { Avisos(yo, modelo, alcance) }
            item { Sesiones(modelo, alcance) }
        }

        // Biometrics, privacy and sign-out are shown even while loading or after a load failure.
        // Signing out is therefore always possible.
        item { ajusteHuella() }

        item { Privacidad() }

        item {
            OutlinedButton(onClick = alSalir, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.admin_cerrar_sesion))
            }
        }
    }
}

/** El aviso de privacidad de la app, en el idioma del sistema. */
@Composable
fun Privacidad() {
    val contexto = LocalContext.current
    // locales[0] is the user's first preferred locale. Only its language code is passed, without
    // the region.
    val idioma = LocalConfiguration.current.locales[0].language
    TextButton(onClick = { abrirWeb(contexto, enlacePrivacidad(idioma)) }) {
        Text(stringResource(R.string.admin_privacidad))
    }
}

/** El correo y la contraseña de quien ha entrado. */
@Composable
private fun MiCuenta(yo: Yo, modelo: AjustesModelo, alcance: CoroutineScope) {
    Tarjeta {
        TituloTarjeta(stringResource(R.string.ajustes_cuenta))
        Text(
            text = stringResource(R.string.usuarios_usuario_y_rol, yo.username, stringResource(if (yo.role == "admin") R.string.usuarios_rol_admin else R.string.usuarios_rol_usuario)),
            style = MaterialTheme.typography.bodyLarge
        )
        Campo(modelo.correo, modelo::escribirCorreo, stringResource(R.string.usuarios_correo), tipo = KeyboardType.Email)
        Campo(modelo.nueva, modelo::escribirNueva, stringResource(R.string.usuarios_contrasena_nueva), ayuda = stringResource(R.string.usuarios_contrasena_nueva_ayuda), secreto = true)
        Campo(modelo.actual, modelo::escribirActual, stringResource(R.string.ajustes_contrasena_actual), ayuda = stringResource(R.string.ajustes_contrasena_actual_ayuda), secreto = true)
        modelo.falloCuenta?.let { Fallo(it) }
        if (modelo.guardado) Guardado(stringResource(R.string.admin_guardado))
        // ocupado is shared by every action button on this screen, so only one request can run at
        // a time.
        Button(onClick = { alcance.launch { modelo.guardarCuenta() } }, enabled = !modelo.ocupado) {
            Text(stringResource(R.string.admin_guardar))
        }
    }
}

/** La segunda verificación de esta cuenta: activarla, o quitarla pidiendo la contraseña. */
@Composable
private fun DosPasos(yo: Yo, modelo: AjustesModelo, alcance: CoroutineScope) {
    val contexto = LocalContext.current
    val secreto = modelo.secreto
    val recuperacion = modelo.recuperacion
    Tarjeta {
        TituloTarjeta(stringResource(R.string.ajustes_dos_pasos))
        // The branch order matters. Recovery codes take precedence over an unfinished setup, and
        // setup takes precedence over the active state. The codes stay on screen until
        // recuperacion becomes null.
        when {
            // Los códigos de recuperación, si los hay, van antes que todo lo demás.
            recuperacion != null -> {
                Text(stringResource(R.string.ajustes_recuperacion), style = MaterialTheme.typography.labelLarge)
                Text(stringResource(R.string.ajustes_recuperacion_ayuda), style = MaterialTheme.typography.bodyLarge)
                // Seleccionables, para poder copiarlos.
                SelectionContainer {
                    Text(recuperacion.joinToString("\n"), style = MaterialTheme.typography.bodyLarge)
                }
                // This is the only way to leave the codes view. It hands off to
                // modelo.olvidarRecuperacion.
                Button(onClick = modelo::olvidarRecuperacion) { Text(stringResource(R.string.ajustes_recuperacion_guardado)) }
            }
            secreto != null -> {
                Text(stringResource(R.string.ajustes_dos_pasos_pasos), style = MaterialTheme.typography.bodyLarge)
                CodigoQr(secreto.uri, stringResource(R.string.ajustes_dos_pasos_qr))
                // Pide a una app de códigos que importe el enlace; si no hay ninguna, se avisa y el
                // secreto queda a la vista para escribirlo a mano.
                OutlinedButton(onClick = { if (!abrirEnlace(contexto, secreto.uri)) modelo.sinApp() }) { Text(stringResource(R.string.ajustes_dos_pasos_app)) }
                // This is set through modelo.sinApp() when abrirEnlace returns false.
                if (modelo.sinAppDeCodigos) {
                    Text(stringResource(R.string.ajustes_sin_app), style = MaterialTheme.typography.bodyLarge)
                }
                Text(stringResource(R.string.ajustes_o_escribe), style = MaterialTheme.typography.bodySmall)
                // Seleccionable, para poder copiarlo.
                SelectionContainer {
                    Text(secreto.secreto, style = MaterialTheme.typography.labelLarge)
                }
                Campo(modelo.codigo, modelo::escribirCodigo, stringResource(R.string.ajustes_codigo), tipo = KeyboardType.Number)
                // This is a separate field from the account form's current password. Typing in one
                // does not fill the other, and the removal flow below reuses it.
                Campo(modelo.actualDosPasos, modelo::escribirActualDosPasos, stringResource(R.string.ajustes_contrasena_actual), secreto = true)
                modelo.falloDosPasos?.let { Fallo(it) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Button(onClick = { alcance.launch { modelo.activarDosPasos() } }, enabled = !modelo.ocupado) {
                        Text(stringResource(R.string.admin_activar))
                    }
                    // Cancelling drops the pending secret. With secreto null, the card falls back
                    // to the active or inactive branch.
                    OutlinedButton(onClick = modelo::cancelarDosPasos) { Text(stringResource(R.string.admin_cancelar)) }
                }
            }
            yo.dosPasos -> {
                Text(stringResource(R.string.ajustes_dos_pasos_activa), style = MaterialTheme.typography.bodyLarge)
                // Quitarla pide antes la contraseña actual.
                if (modelo.quitando) {
                    // This is shown only after empezarAQuitar. cancelarDosPasos hides it again
                    // without making a request.
                    Campo(modelo.actualDosPasos, modelo::escribirActualDosPasos, stringResource(R.string.ajustes_contrasena_actual), secreto = true)
                    modelo.falloDosPasos?.let { Fallo(it) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        Button(onClick = { alcance.launch { modelo.quitarDosPasos() } }, enabled = !modelo.ocupado) {
                            Text(stringResource(R.string.usuarios_quitar))
                        }
                        OutlinedButton(onClick = modelo::cancelarDosPasos) { Text(stringResource(R.string.admin_cancelar)) }
                    }
                } else {
                    OutlinedButton(onClick = modelo::empezarAQuitar) { Text(stringResource(R.string.usuarios_quitar)) }
                }
            }
            else -> {
                Text(stringResource(R.string.ajustes_dos_pasos_explicacion), style = MaterialTheme.typography.bodyLarge)
                // This message appears only after removal, when the inactive state is shown again.
                if (modelo.dosPasosQuitada) {
                    Guardado(stringResource(R.string.ajustes_dos_pasos_quitada))
                }
                modelo.falloDosPasos?.let { Fallo(it) }
                Button(onClick = { alcance.launch { modelo.empezarDosPasos() } }, enabled = !modelo.ocupado) {
                    Text(stringResource(R.string.admin_activar))
                }
            }
        }
    }
}

/** Los avisos al móvil: activarlos, desactivarlos o pedir el permiso que hace falta. */
@Composable
private fun Avisos(yo: Yo, modelo: AjustesModelo, alcance: CoroutineScope) {
    val contexto = LocalContext.current

    // Se vuelve a preguntar al sistema en cada reanudación: el usuario pudo revocarlo desde Ajustes.
    var permitidas by remember { mutableStateOf(Fcm.permiso(contexto)) }
    // With the Unit key, this runs on every ON_RESUME, including the return from the notification
    // settings opened by abrirAjustesDeAvisos. The empty onPauseOrDispose is required by the API,
    // and there is nothing to undo.
    LifecycleResumeEffect(Unit) {
        permitidas = Fcm.permiso(contexto)
        onPauseOrDispose { }
    }

    // Recuerda si el usuario ya negó el permiso una vez.
    var dijoQueNo by rememberSaveable { mutableStateOf(false) }
    // The permission is read again from the system instead of relying only on the dialog result. A
    // refusal sets dijoQueNo, which rememberSaveable keeps across recreation, so the dialog is not
    // launched again from this screen.
    val pedirPermiso = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { concedido ->
        permitidas = Fcm.permiso(contexto)
        if (concedido) alcance.launch { activarAvisosTrasPermiso(modelo, contexto) } else dijoQueNo = true
    }

    val configPush = modelo.configPush
    // A null configPush counts as unavailable. The server config must allow fcm, and the device
    // must have it too, before the card can appear.
    val sistema = configPush?.fcm == true && Fcm.disponible(contexto)
    val estado = estadoAvisos(sistema, yo.avisos, permitidas)

    // Sin avisos disponibles no se muestra la tarjeta.
    if (estado == EstadoAvisos.NO_DISPONIBLE) return

    // The system dialog is offered only on API 33 (TIRAMISU) and later, where POST_NOTIFICATIONS
    // is a runtime permission, and only until the user has refused it once. After that,
    // pasoAlActivar receives puedePreguntar = false.
    val paso = pasoAlActivar(permitidas, puedePreguntar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !dijoQueNo)

    Tarjeta {
        TituloTarjeta(stringResource(R.string.ajustes_avisos))
        Text(stringResource(textoDe(textoAvisos(estado, paso))), style = MaterialTheme.typography.bodyLarge)

        modelo.falloAvisos?.let { Fallo(it) }
        // avisosCambiados is three-valued: null shows no message, and true or false chooses the
        // enabled or disabled text.
        modelo.avisosCambiados?.let { on ->
            Guardado(stringResource(if (on) R.string.ajustes_avisos_activados else R.string.ajustes_avisos_desactivados))
        }

        // When notifications are active, only the off button is shown, and paso is not used.
        if (estado == EstadoAvisos.ACTIVADOS) {
            OutlinedButton(onClick = { alcance.launch { desactivarAvisos(modelo) } }, enabled = !modelo.ocupado) {
                Text(stringResource(R.string.ajustes_avisos_desactivar))
            }
            Text(stringResource(R.string.ajustes_avisos_desactivar_ayuda), style = MaterialTheme.typography.bodySmall)
        } else {
            Button(
                onClick = {
                    when (paso) {
                        PasoActivar.REGISTRAR -> alcance.launch { activarAvisos(modelo, contexto) }
                        // The version check is repeated because
                        // Manifest.permission.POST_NOTIFICATIONS exists only from API 33. On older
                        // versions this branch does nothing when clicked.
                        PasoActivar.PEDIR_PERMISO -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            pedirPermiso.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                        PasoActivar.ABRIR_AJUSTES -> abrirAjustesDeAvisos(contexto)
                    }
                },
                enabled = !modelo.ocupado
            ) {
                // The label changes to "open settings" only for ABRIR_AJUSTES. Registering and
                // asking for the permission both show "enable".
                Text(stringResource(if (paso == PasoActivar.ABRIR_AJUSTES) R.string.ajustes_avisos_abrir_ajustes else R.string.ajustes_avisos_activar))
            }
        }
    }
}

/** El texto de la tarjeta de avisos que corresponde a cada estado. */
private fun textoDe(texto: TextoAvisos) = when (texto) {
    TextoAvisos.ENCENDIDOS -> R.string.ajustes_avisos_encendidos
    TextoAvisos.APAGADOS -> R.string.ajustes_avisos_apagados
    TextoAvisos.BLOQUEADOS -> R.string.ajustes_avisos_bloqueados
}

/** Abre los ajustes de Android de las notificaciones de la app; si no hay dónde, no hace nada. */
private fun abrirAjustesDeAvisos(contexto: Context) {
    // A missing settings screen is swallowed, so the button then has no visible effect.
    try {
        contexto.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, contexto.packageName)
        )
    } catch (_: ActivityNotFoundException) {
        // Sin pantalla de ajustes no hay nada más que ofrecer desde aquí.
    }
}

/** Las sesiones de esta cuenta, y el cerrar las demás de golpe tras confirmarlo. */
@Composable
private fun Sesiones(modelo: AjustesModelo, alcance: CoroutineScope) {
    Tarjeta {
        TituloTarjeta(stringResource(R.string.ajustes_sesiones))

        Text(stringResource(R.string.ajustes_sesiones_ayuda), style = MaterialTheme.typography.bodyLarge)

        // Cerrar las otras sesiones no se deshace, así que se pregunta antes.
        ConfirmarEnLinea(
            texto = stringResource(R.string.ajustes_cerrar_otras),
            preguntando = modelo.preguntandoCerrar,
            habilitado = !modelo.ocupado,
            alPreguntar = modelo::preguntarCerrar,
            alConfirmar = { alcance.launch { modelo.cerrarOtras() } },
            alCancelar = modelo::noCerrar
        )
        modelo.falloSesiones?.let { Fallo(it) }
        // otrasCerradas and falloSesiones are both set by cerrarOtras and shown below the
        // confirmation.
        if (modelo.otrasCerradas) Guardado(stringResource(R.string.ajustes_otras_cerradas))
    }
}

/** Abre el enlace de la segunda verificación para que una app de códigos lo importe. */
private fun abrirEnlace(contexto: Context, uri: String): Boolean = try {
    // Uri.parse does not validate the string. The only failure handled is that no app accepts the
    // intent, and the caller then shows the no-app notice.
    contexto.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    true
} catch (_: ActivityNotFoundException) {
    false
}
