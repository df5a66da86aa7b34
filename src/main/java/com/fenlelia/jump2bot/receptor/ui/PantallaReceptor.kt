/*
 * A Compose screen for the receiver side of the app: the public Receptor builds a ReceptorModelo,
 * two activity-result launchers and a polling effect, then shows one of five sections chosen by
 * modelo.pantalla. Data flows one way: the composables read the model's properties, and user
 * actions go back as model calls, with suspending calls launched in the remembered coroutine
 * scope. Results from the permission dialog and from system settings are forwarded to the model
 * without inspecting them. Private composables draw each section and the confirmation dialog, and
 * two textoDe overloads map enum values to string resource ids.
 */
package com.fenlelia.jump2bot.receptor.ui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.fenlelia.jump2bot.comun.abrirWeb
import com.fenlelia.jump2bot.comun.logica.enlacePrivacidad
import com.fenlelia.jump2bot.receptor.R
import com.fenlelia.jump2bot.receptor.logica.AccionLinea
import com.fenlelia.jump2bot.receptor.logica.EstadoPrueba
import com.fenlelia.jump2bot.receptor.logica.MotivoFallo
import com.fenlelia.jump2bot.receptor.logica.Pantalla
import com.fenlelia.jump2bot.receptor.logica.ResumenLinea
import com.fenlelia.jump2bot.receptor.logica.accionesDe
import com.fenlelia.jump2bot.receptor.logica.horaUltimoSms
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.time.ZoneId
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Pantalla del receptor: presentación y permisos, vinculación de líneas, prueba
 * de recepción y estado de las líneas vinculadas.
 */
@Composable
fun Receptor(
    alVolver: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val contexto = LocalContext.current
    // remember has no keys, so the same model survives recompositions but is rebuilt whenever
    // Receptor leaves and re-enters composition.
    val modelo = remember { ReceptorModelo(contexto) }
    // This scope belongs to this composition, so any coroutine launched from a callback below is
    // cancelled when the screen leaves composition.
    val ambito = rememberCoroutineScope()

    // The per-permission result map is ignored; the model is only told that the request finished,
    // so grants and denials reach it through the same call.
    val permisos = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        ambito.launch { modelo.responderPermisos() }
    }
    // The result code is ignored too: coming back from any settings page opened through this
    // launcher (app details or battery optimisation) always calls ajustesVolvieron.
    val ajustes = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        ambito.launch { modelo.ajustesVolvieron() }
    }

    // Keyed on modelo, so the effect starts once for each model and is cancelled with the
    // composition, which is the only way the endless loop below ends. comprobarLineas runs to
    // completion before the first refrescar because both run in order in one coroutine.
    LaunchedEffect(modelo) {
        modelo.comprobarLineas()
        modelo.refrescar()
        // Mientras la pantalla está a la vista se refresca el estado periódicamente.
        while (true) {
            // The wait starts only after the previous refrescar returns, so with PERIODO_REFRESCO
            // at 5000 ms the refreshes come every 5 s plus however long refrescar takes.
            delay(PERIODO_REFRESCO)
            modelo.refrescar()
        }
    }

    // verticalScroll comes before padding, so the 24 dp padding sits inside the scrolling content
    // and scrolls with it; scrolling is what keeps a long list of line cards reachable.
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(stringResource(R.string.receptor_titulo), style = MaterialTheme.typography.headlineSmall)

        // While porConfirmar is non-null, the dialog is composed on top of whichever section is
        // shown. Confirming launches the suspending confirmar, while cancelling is a plain
        // synchronous call.
        modelo.porConfirmar?.let { (accion, linea) ->
            Confirmar(
                accion = accion,
                linea = linea,
                alConfirmar = { ambito.launch { modelo.confirmar() } },
                alCancelar = { modelo.cancelarConfirmacion() },
            )
        }

        when (modelo.pantalla) {
            // Accepting only launches the request. The next screen is chosen by the model in
            // alResponderPermisos.
            Pantalla.PRESENTACION -> Presentacion(
                alAceptar = { permisos.launch(Telefono.PERMISOS) },
                alRechazar = alVolver,
            )
            // If the system stops showing the permission dialog after repeated denials, the
            // settings button below is still a way to grant the permissions; coming back from
            // there goes through ajustesVolvieron.
            Pantalla.FALTAN_PERMISOS -> {
                Text(
                    stringResource(R.string.receptor_faltan_permisos),
                    style = MaterialTheme.typography.bodyLarge,
                )
                Button(
                    onClick = { permisos.launch(Telefono.PERMISOS) },
                ) { Text(stringResource(R.string.permisos_aceptar)) }
                OutlinedButton(
                    onClick = {
                        ajustes.launch(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:${contexto.packageName}"),
                            ),
                        )
                    },
                ) { Text(stringResource(R.string.receptor_faltan_permisos_ajustes)) }
            }
            // The ML Kit code scanner is limited to QR codes. A scanned barcode goes to the
            // suspending escanearCodigo in the screen scope, and a scanner failure is reported to
            // the model synchronously.
            Pantalla.VINCULAR -> Vincular(
                modelo = modelo,
                alEscanear = {
                    val opciones = GmsBarcodeScannerOptions.Builder()
                        .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                        .build()
                    GmsBarcodeScanning.getClient(contexto, opciones)
                        .startScan()
                        .addOnSuccessListener { barcode ->
                            ambito.launch { modelo.escanearCodigo(barcode) }
                        }
                        .addOnFailureListener { modelo.alFallarEscaner() }
                },
                alVincular = { ambito.launch { modelo.vincular() } },
            )
            // Building the intent with setData gives the same action and package URI as the
            // two-argument Intent constructor used by the other settings buttons.
            Pantalla.PRUEBA -> Prueba(
                modelo = modelo,
                alAbrirAjustes = {
                    ajustes.launch(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:${contexto.packageName}")),
                    )
                },
            )
            Pantalla.ESTADO -> {
                Text(
                    stringResource(R.string.receptor_estado_titulo),
                    style = MaterialTheme.typography.bodyLarge,
                )
                // One card for each summary, and the single ocupado flag disables the action
                // buttons on every card at once. The pressed action goes to pedirAccionLinea
                // together with the card's own line.
                modelo.resumenes.forEach { linea ->
                    TarjetaLinea(
                        linea = linea,
                        ocupado = modelo.ocupado,
                        alPulsar = { accion ->
                            ambito.launch { modelo.pedirAccionLinea(accion, linea) }
                        },
                    )
                }
                // The same failure text also appears on the linking section, because both sections
                // read modelo.fallo.
                modelo.fallo?.let {
                    Text(
                        stringResource(textoDe(it)),
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                // The device's first locale and the system time zone are passed to horaUltimoSms.
                // A null result picks the "none" string; otherwise the returned text fills the
                // placeholder.
                val idioma = LocalConfiguration.current.locales[0]
                val ultimo = horaUltimoSms(modelo.ultimoSms, ZoneId.systemDefault(), idioma)
                Text(
                    if (ultimo == null) {
                        stringResource(R.string.receptor_ultimo_sms_ninguno)
                    } else {
                        stringResource(R.string.receptor_ultimo_sms, ultimo)
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )

                // Sin permiso para leer la bandeja se avisa y se ofrece concederlo.
                if (!modelo.leeLaBandeja) {
                    // The button below relaunches the same Telefono.PERMISOS request as the
                    // welcome screen, so its answer also ends in responderPermisos.
                    Text(
                        stringResource(R.string.receptor_leer_sms_aviso),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Button(
                        onClick = { permisos.launch(Telefono.PERMISOS) },
                    ) { Text(stringResource(R.string.receptor_leer_sms_permitir)) }
                    OutlinedButton(
                        onClick = {
                            ajustes.launch(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:${contexto.packageName}"),
                                ),
                            )
                        },
                    ) { Text(stringResource(R.string.receptor_leer_sms_ajustes)) }
                }

                // This notice is shown in every state of this section, with no condition.
                Text(
                    stringResource(R.string.receptor_rcs_aviso),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The warning and its button show only while bateriaOk is false. The request
                // action carries this app's package URI, and Android only accepts it from apps
                // that declare REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.
                if (!modelo.bateriaOk) {
                    Text(
                        stringResource(R.string.receptor_bateria_aviso),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Button(
                        onClick = {
                            ajustes.launch(
                                Intent(
                                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                    Uri.parse("package:${contexto.packageName}"),
                                ),
                            )
                        },
                    ) { Text(stringResource(R.string.receptor_bateria_permitir)) }
                }
                // vincularOtra is called directly, not in a coroutine.
                OutlinedButton(
                    onClick = { modelo.vincularOtra() },
                ) { Text(stringResource(R.string.receptor_vincular_otra)) }
            }
        }
    }
}

/**
 * Consent screen shown before any permission is requested: it lists what the app does with the
 * data, links to the full privacy policy, and lets the user accept or leave. Accepting only calls
 * alAceptar, which Receptor uses to launch the permission request. Rejecting calls alVolver
 * directly, so no permission is ever asked for on that path.
 */
@Composable
private fun Presentacion(
    alAceptar: () -> Unit,
    alRechazar: () -> Unit,
) {
    val contexto = LocalContext.current
    // Only the language code is kept, for example "es" from a Spanish (Spain) locale, and that
    // code alone chooses the privacy link.
    val idioma = LocalConfiguration.current.locales[0].language

    Text(
        stringResource(R.string.receptor_presentacion_titulo),
        style = MaterialTheme.typography.titleMedium,
    )
    Text(stringResource(R.string.receptor_presentacion), style = MaterialTheme.typography.bodyLarge)
    // The four consent texts appear in this fixed order, each as its own paragraph.
    listOf(
        R.string.receptor_consentimiento_que,
        R.string.receptor_consentimiento_adonde,
        R.string.receptor_consentimiento_quien,
        R.string.receptor_consentimiento_cuanto,
    ).forEach { Text(stringResource(it), style = MaterialTheme.typography.bodyLarge) }
    // Abre la política de privacidad completa en el idioma del dispositivo.
    TextButton(onClick = { abrirWeb(contexto, enlacePrivacidad(idioma)) }) {
        Text(stringResource(R.string.acerca_de_ver_completa), textDecoration = TextDecoration.Underline)
    }
    Button(onClick = alAceptar, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.permisos_aceptar))
    }
    OutlinedButton(onClick = alRechazar, modifier = Modifier.fillMaxWidth()) {
        Text(stringResource(R.string.permisos_rechazar))
    }
}

/**
 * Linking section: an optional SIM choice, then either a QR scan or a hand-typed code, and finally
 * the link button. The field and the SIM choice are only shown and forwarded; their values live in
 * the model. The ocupado flag disables the scan button and swaps the link button for a progress
 * indicator, so neither can be started while an operation is running.
 */
@Composable
private fun Vincular(
    modelo: ReceptorModelo,
    alEscanear: () -> Unit,
    alVincular: () -> Unit,
) {
    Text(stringResource(R.string.receptor_vincular_ayuda), style = MaterialTheme.typography.bodyLarge)

    // Con más de una SIM se elige cuál vincular.
    if (modelo.sims.size > 1) {
        Text(stringResource(R.string.receptor_elegir_sim), style = MaterialTheme.typography.labelLarge)
        modelo.sims.forEach { sim ->
            Row(
                Modifier.fillMaxWidth().selectable(
                    selected = sim == modelo.simElegida,
                    onClick = { modelo.elegirSim(sim) },
                    role = Role.RadioButton,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = sim == modelo.simElegida, onClick = null)
                // The slot number is shown plus one, so slot 0 appears as 1 next to the SIM's
                // name.
                Text(stringResource(R.string.receptor_sim, sim.slot + 1, sim.nombre))
            }
        }
    }

    // Disabled while ocupado is true, so a second scan cannot be started during an operation.
    Button(
        onClick = alEscanear,
        modifier = Modifier.fillMaxWidth(),
        enabled = !modelo.ocupado,
    ) { Text(stringResource(R.string.receptor_vincular_escanear)) }

    // Código escrito a mano, en mayúsculas y sin autocorrección.
    OutlinedTextField(
        value = modelo.codigo,
        onValueChange = modelo::cambiarCodigo,
        label = { Text(stringResource(R.string.receptor_codigo)) },
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Characters,
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Ascii,
        ),
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    modelo.fallo?.let {
        Text(stringResource(textoDe(it)), color = MaterialTheme.colorScheme.error)
    }
    // While busy, the spinner takes the place of the link button, so vincular cannot be launched
    // twice from here.
    if (modelo.ocupado) {
        CircularProgressIndicator()
    } else {
        OutlinedButton(onClick = alVincular, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.receptor_vincular))
        }
    }

    // Si ya hay líneas vinculadas se puede volver sin vincular otra.
    if (modelo.lineas.isNotEmpty()) {
        // cancelarVincular is called synchronously.
        TextButton(onClick = { modelo.cancelarVincular() }) {
            Text(stringResource(R.string.receptor_cancelar))
        }
    }
}

/**
 * Test-SMS section: it draws nothing at all while modelo.prueba is null. When a test exists, it
 * shows the number under test, then either a confirmation or a waiting state.
 */
@Composable
private fun Prueba(modelo: ReceptorModelo, alAbrirAjustes: () -> Unit) {
    val prueba = modelo.prueba ?: return
    Text(stringResource(R.string.receptor_prueba_titulo), style = MaterialTheme.typography.titleMedium)
    // The test's E.164 number fills the help text's placeholder.
    Text(stringResource(R.string.receptor_prueba_ayuda, prueba.e164), style = MaterialTheme.typography.bodyLarge)
    when (modelo.estadoDePrueba) {
        EstadoPrueba.CONFIRMADA -> {
            Text(
                stringResource(R.string.receptor_prueba_confirmada),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyLarge,
            )
            Button(onClick = { modelo.terminarPrueba() }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.receptor_prueba_listo))
            }
        }
        // Both waiting states share the spinner and the close button; ESPERANDO_AYUDA only adds
        // the not-arrived notice and the settings button.
        EstadoPrueba.ESPERANDO, EstadoPrueba.ESPERANDO_AYUDA -> {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                CircularProgressIndicator()
                Text(stringResource(R.string.receptor_prueba_esperando), style = MaterialTheme.typography.bodyMedium)
            }
            // Si el SMS de prueba no llega, se ofrece abrir los ajustes de la app.
            if (modelo.estadoDePrueba == EstadoPrueba.ESPERANDO_AYUDA) {
                Text(stringResource(R.string.receptor_prueba_sin_llegar), style = MaterialTheme.typography.bodyLarge)
                OutlinedButton(onClick = alAbrirAjustes, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.receptor_prueba_ajustes))
                }
            }
            // Closing while still waiting calls the same terminarPrueba as the "done" button in
            // the confirmed state.
            TextButton(onClick = { modelo.terminarPrueba() }) {
                Text(stringResource(R.string.receptor_prueba_cerrar))
            }
        }
    }
}

/**
 * Card for one linked line: label, number, linked or unlinked status, pending count, an optional
 * set-aside count, and one text button for each action that accionesDe returns for the line's
 * linked flag. The card holds no state and reports a press only by calling alPulsar with the
 * chosen action.
 */
@Composable
private fun TarjetaLinea(
    linea: ResumenLinea,
    ocupado: Boolean,
    alPulsar: (AccionLinea) -> Unit,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(linea.label, style = MaterialTheme.typography.labelLarge)
            Text(linea.e164, style = MaterialTheme.typography.bodyLarge)

            // An unlinked line shows its status in the error colour.
            if (linea.vinculada) {
                Text(
                    stringResource(R.string.receptor_linea_activa),
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                Text(
                    stringResource(R.string.receptor_linea_desvinculada),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The pending count is shown even when it is zero.
            Text(
                stringResource(R.string.receptor_pendientes, linea.pendientes),
                style = MaterialTheme.typography.bodySmall,
            )
            // The set-aside count appears only when it is above zero; a value of 0 hides the line
            // entirely.
            if (linea.apartados > 0) {
                Text(
                    stringResource(R.string.receptor_apartados, linea.apartados),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Las acciones disponibles dependen de si la línea está vinculada.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                accionesDe(linea.vinculada).forEach { accion ->
                    TextButton(onClick = { alPulsar(accion) }, enabled = !ocupado) {
                        Text(stringResource(textoDe(accion)))
                    }
                }
            }
        }
    }
}

/**
 * Confirmation dialog for a line action. The title and the confirm button share the action's label
 * from textoDe, and tapping outside the dialog or pressing the back button cancels it.
 */
@Composable
private fun Confirmar(
    accion: AccionLinea,
    linea: ResumenLinea,
    alConfirmar: () -> Unit,
    alCancelar: () -> Unit,
) {
    // QUITAR asks with the line's pending count; every other action asks with the line's E.164
    // number.
    val pregunta = when (accion) {
        AccionLinea.QUITAR -> stringResource(R.string.receptor_quitar_pregunta, linea.pendientes)
        else -> stringResource(R.string.receptor_desvincular_pregunta, linea.e164)
    }
    AlertDialog(
        onDismissRequest = alCancelar,
        confirmButton = {
            TextButton(onClick = alConfirmar) { Text(stringResource(textoDe(accion))) }
        },
        dismissButton = {
            TextButton(onClick = alCancelar) { Text(stringResource(R.string.receptor_atras)) }
        },
        title = { Text(stringResource(textoDe(accion))) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(pregunta)
                // Al desvincular se avisa de los pendientes que se pierden.
                if (accion == AccionLinea.DESVINCULAR && linea.pendientes > 0) {
                    Text(
                        stringResource(R.string.receptor_se_pierden, linea.pendientes),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
    )
}

/**
 * The when here returns a value, so the compiler requires every MotivoFallo to be mapped; a new
 * value will not compile until it gets a string resource.
 */
private fun textoDe(motivo: MotivoFallo): Int = when (motivo) {
    MotivoFallo.CODIGO_MAL_ESCRITO -> R.string.receptor_error_mal_escrito
    MotivoFallo.CODIGO_INVALIDO -> R.string.receptor_error_codigo_invalido
    MotivoFallo.DEMASIADOS_INTENTOS -> R.string.receptor_error_demasiados_intentos
    MotivoFallo.SIN_CONEXION -> R.string.receptor_error_sin_conexion
    MotivoFallo.INESPERADO -> R.string.receptor_error_inesperado
    MotivoFallo.ESCANER_NO_DISPONIBLE -> R.string.receptor_error_escaner
}

/**
 * The when returns a value, so every AccionLinea must have a label here; the same label serves as
 * the card button, the dialog title and the confirm button.
 */
private fun textoDe(accion: AccionLinea): Int = when (accion) {
    AccionLinea.QUITAR -> R.string.receptor_quitar
    AccionLinea.DESVINCULAR -> R.string.receptor_desvincular
    AccionLinea.VOLVER_A_VINCULAR -> R.string.receptor_volver_a_vincular
}

// Intervalo entre refrescos del estado, en milisegundos.
private const val PERIODO_REFRESCO = 5_000L
