/*
 * Draws the admin screen that lists numbers and adds new ones. Each card shows a number's label
 * and color, its linked phone, its pairing code, and two-step unlink and removal. Every piece
 * reads its state from one NumerosModelo. Each user action is handed to a suspend function
 * launched in the given CoroutineScope, so the work is not tied to the composable that started it.
 * Per-card state is stored once in the model and shown only on the card whose id matches. That
 * state covers the pending question, the open code, the edited id, the error and the saved note,
 * so at most one card shows each of them.
 */
package com.fenlelia.jump2bot.admin.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.admin.logica.EstadoNumero
import com.fenlelia.jump2bot.admin.logica.Numero
import com.fenlelia.jump2bot.admin.logica.Telefono
import com.fenlelia.jump2bot.admin.logica.codigoLegible
import com.fenlelia.jump2bot.admin.logica.estadoDe
import com.fenlelia.jump2bot.admin.logica.horaDe
import com.fenlelia.jump2bot.admin.logica.noReporta
import com.fenlelia.jump2bot.bandeja.logica.ColorEtiqueta
import com.fenlelia.jump2bot.bandeja.logica.colorDe
import com.fenlelia.jump2bot.bandeja.logica.fechaLocal
import com.fenlelia.jump2bot.bandeja.logica.numeroLegible
import com.fenlelia.jump2bot.ui.EtiquetaColor
import com.fenlelia.jump2bot.ui.MuestraColor
import com.fenlelia.jump2bot.ui.theme.Tonos

import java.time.Instant
import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** La pantalla de "Números": donde se alta un número y se gobierna su ciclo de vida. */
@Composable
internal fun PantallaNumeros(
    modelo: NumerosModelo,
    alcance: CoroutineScope,
    modifier: Modifier = Modifier,
) {
    // Keyed on Unit, this load starts when the screen enters composition. It is launched into
    // alcance rather than the effect's own scope, so leaving the screen does not cancel it.
    LaunchedEffect(Unit) { alcance.launch { cargarNumeros(modelo) } }

    // A null value means no list has arrived yet, and an empty list means the load found no
    // numbers; the two cases are drawn differently below.
    val numeros = modelo.numeros
    // Se toma en cada composición.
    val ahora = Instant.now()

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(
                text = stringResource(R.string.numeros_explicacion),
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // The load error and its retry button sit above the list and appear whether or not an
        // earlier list is still shown.
        modelo.falloCarga?.let { falloCarga ->
            item {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Fallo(falloCarga)
                    OutlinedButton(onClick = { alcance.launch { cargarNumerosAlReintentar(modelo) } }) {
                        Text(stringResource(R.string.app_reintentar))
                    }
                }
            }
        }

        // Before any list arrives, the screen shows the spinner only while cargando is set, and
        // the new-number form is not shown until a list exists.
        if (numeros == null) {
            if (modelo.cargando) {
                item { CargandoEnLinea() }
            }
        } else {
            if (numeros.isEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.app_aun_no_hay_numeros_dados),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }

            // Rows are keyed by the number's id so Compose keeps each card's state with its number
            // when the list changes; Compose rejects duplicate keys, so ids must be unique in the
            // list.
            items(numeros.size, key = { numeros[it].id }, itemContent = itemNumero(numeros, modelo, ahora, alcance))

            item { NuevoNumero(modelo, alcance) }
        }
    }
}

/** Un número existente: su datos, su teléfono vinculado y todo lo que se le puede hacer. */
@Composable
internal fun TarjetaNumero(
    numero: Numero,
    telefono: Telefono?,
    ahora: Instant,
    modelo: NumerosModelo,
    alcance: CoroutineScope,
) {
    // The model holds one pending question for the whole screen, so accion is non-null only on the
    // card whose id the question names; on every other card neither confirmation is open.
    val accion = modelo.pregunta?.takeIf { it.id == numero.id }?.accion

    Tarjeta {
        Text(
            text = numeroLegible(numero.e164),
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            EtiquetaColor(colorDe(numero.color), numero.label, Modifier.weight(1f, fill = false))
            // A null state draws no badge, leaving only the label chip in the row.
            when (estadoDe(numero)) {
                EstadoNumero.ACTIVO -> Estado(stringResource(R.string.numeros_activo), Tonos.ACTIVO)
                EstadoNumero.ESPERANDO -> Estado(stringResource(R.string.numeros_esperando), Tonos.ESPERANDO)
                null -> {}
            }
        }

        // Because modelo.editando is a single id, at most one card shows the editor at a time. Its
        // fields read the model's shared draft values, not this number's own label and color.
        if (modelo.editando == numero.id) {
            Campo(
                valor = modelo.etiquetaEscrita,
                alCambiar = modelo::escribirEtiqueta,
                etiqueta = stringResource(R.string.numeros_etiqueta),
            )
            Text(stringResource(R.string.numeros_color), style = MaterialTheme.typography.bodySmall)
            SelectorColor(modelo.colorElegido, modelo::elegirColor)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Saving is disabled while ocupado, so a second tap cannot start an overlapping
                // request.
                Button(
                    onClick = { alcance.launch { guardarEtiquetaNumero(modelo, numero) } },
                    enabled = !modelo.ocupado,
                ) {
                    Text(stringResource(R.string.app_guardar))
                }
                OutlinedButton(
                    onClick = modelo::cancelarEdicion,
                ) {
                    Text(stringResource(R.string.app_cancelar))
                }
            }
        } else {
            TextButton(
                onClick = { modelo.editar(numero) },
            ) {
                Text(stringResource(R.string.app_editar_etiqueta_y_color))
            }
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        LineaTelefono(telefono, ahora)

        // The open pairing code names one number through numeroId, so every other card falls back
        // to the request button.
        val codigo = modelo.codigo?.takeIf { it.numeroId == numero.id }?.codigo
        if (codigo != null) {
            // Vinculacion receives only the code's three strings and a close callback, keeping it
            // unaware of the model.
            Vinculacion(codigo.qr, codigo.code, codigo.caduca) {
                alcance.launch { cerrarCodigo(modelo) }
            }
        } else {
            OutlinedButton(
                onClick = { alcance.launch { pedirCodigo(modelo, numero) } },
                enabled = !modelo.ocupado,
            ) {
                // The button calls pedirCodigo in both cases; only its wording changes, offering
                // to link when no phone exists and to change the phone when one does.
                Text(
                    stringResource(
                        if (telefono == null) {
                            R.string.numeros_vincular
                        } else {
                            R.string.numeros_cambiar_telefono
                        },
                    ),
                )
            }
        }

        // Unlinking is offered only when a phone exists; telefono is smart-cast to non-null here
        // and passed as such to the confirm call.
        if (telefono != null) {
            ConfirmarEnLinea(
                texto = stringResource(R.string.numeros_desvincular),
                preguntando = accion == AccionNumero.DESVINCULAR,
                habilitado = !modelo.ocupado,
                alPreguntar = { modelo.preguntar(AccionNumero.DESVINCULAR, numero.id) },
                alConfirmar = { alcance.launch { confirmarNumeroTarjeta(modelo, numero, telefono) } },
                alCancelar = modelo::noPreguntar,
            )
        }

        // Removal is always offered and passes the phone, which may be null; its confirmation
        // opens only when this card's pending action is DAR_DE_BAJA.
        ConfirmarEnLinea(
            texto = stringResource(R.string.numeros_dar_de_baja),
            preguntando = accion == AccionNumero.DAR_DE_BAJA,
            habilitado = !modelo.ocupado,
            alPreguntar = { modelo.preguntar(AccionNumero.DAR_DE_BAJA, numero.id) },
            alConfirmar = { alcance.launch { confirmarNumero(modelo, numero, telefono) } },
            alCancelar = modelo::noPreguntar,
        )
        if (accion == AccionNumero.DAR_DE_BAJA) {
            Text(stringResource(R.string.numeros_baja_ayuda), style = MaterialTheme.typography.bodySmall)
        }

        // The error and the saved note are filtered by id just like the question, so an action on
        // one card never marks another card.
        modelo.fallo?.takeIf { it.id == numero.id }?.let { Fallo(it.error) }
        if (modelo.guardadoDe == numero.id) {
            Guardado(stringResource(R.string.admin_guardado))
        }
    }
}

/**
 * El teléfono vinculado al número, su última conexión y si ha dejado de reportar.
 * Sin teléfono, se indica con un texto.
 */
@Composable
private fun LineaTelefono(telefono: Telefono?, ahora: Instant) {
    // Without a phone there is no model, date or warning to show, so only the placeholder text is
    // drawn.
    if (telefono == null) {
        Text(stringResource(R.string.numeros_sin_telefono), style = MaterialTheme.typography.bodySmall)
        return
    }
    // The first configured locale formats the date, and times are shown in the device's default
    // zone.
    val locale = LocalConfiguration.current.locales[0]
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(telefono.model, style = MaterialTheme.typography.labelLarge)
        // When fechaLocal returns null, the last-connection line is left out rather than shown
        // empty.
        fechaLocal(telefono.ultimaConexion, ZoneId.systemDefault(), locale)
            ?.let {
                Text(
                    text = stringResource(R.string.numeros_ultima_conexion, it),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        // ahora is taken when the screen composes, so this warning is re-evaluated only when the
        // screen recomposes, not on a timer.
        if (noReporta(telefono, ahora)) {
            Estado(stringResource(R.string.numeros_no_reporta), Tonos.ALERTA)
        }
    }
}

/**
 * El emparejamiento en curso: el QR, el código para escribirlo a mano y la hora a la
 * que caduca.
 */
@Composable
private fun Vinculacion(
    qr: String,
    codigo: String,
    caduca: String,
    alCerrar: () -> Unit,
) {
    val locale = LocalConfiguration.current.locales[0]
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.numeros_vincula_titulo),
            style = MaterialTheme.typography.labelLarge,
        )
        Text(
            text = stringResource(R.string.numeros_vincula_pasos),
            style = MaterialTheme.typography.bodyLarge,
        )
        // The QR encodes qr while the selectable text below shows codigo, so scanning and typing
        // are offered side by side.
        CodigoQr(
            texto = qr,
            descripcion = stringResource(R.string.numeros_vincula_qr),
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        Text(
            text = stringResource(R.string.numeros_vincula_o_escribe),
            style = MaterialTheme.typography.bodyLarge,
        )
        // SelectionContainer lets the user select and copy the code as formatted by codigoLegible.
        SelectionContainer {
            Text(
                text = codigoLegible(codigo),
                style = MaterialTheme.typography.headlineSmall,
            )
        }
        // If horaDe returns null, the expiry line is left out.
        horaDe(caduca, ZoneId.systemDefault(), locale)?.let {
            Text(
                text = stringResource(R.string.numeros_vincula_caduca, it),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // This button only calls alCerrar; the caller decides what closing does, here launching
        // cerrarCodigo.
        OutlinedButton(onClick = alCerrar) {
            Text(stringResource(R.string.app_cerrar_emparejamiento))
        }
    }
}

/** El alta de un número nuevo: el número tecleado y su etiqueta. */
@Composable
private fun NuevoNumero(modelo: NumerosModelo, alcance: CoroutineScope) {
    // The form keeps its drafts in e164 and etiquetaNueva, separate from the etiquetaEscrita draft
    // used by a card in edit mode.
    Tarjeta {
        TituloTarjeta(stringResource(R.string.numeros_nuevo))
        Campo(
            valor = modelo.e164,
            alCambiar = modelo::escribirE164,
            etiqueta = stringResource(R.string.numeros_numero),
            ayuda = stringResource(R.string.numeros_numero_ayuda),
            tipo = KeyboardType.Phone,
        )
        Campo(
            valor = modelo.etiquetaNueva,
            alCambiar = modelo::escribirEtiquetaNueva,
            etiqueta = stringResource(R.string.numeros_etiqueta),
            ayuda = stringResource(R.string.numeros_etiqueta_ayuda),
        )
        // The form's error and success note use their own model fields, not the id-matched ones
        // that the cards read.
        modelo.falloNuevo?.let { Fallo(it) }
        if (modelo.creado) Guardado(stringResource(R.string.numeros_creado))
        Button(
            onClick = { alcance.launch { crearNumero(modelo) } },
            enabled = !modelo.ocupado,
        ) {
            Text(stringResource(R.string.app_anadir_numero))
        }
    }
}

/** La paleta de colores de etiqueta; el elegido se marca con un borde. */
@Composable
private fun SelectorColor(elegido: ColorEtiqueta, alElegir: (ColorEtiqueta) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every ColorEtiqueta entry gets a swatch, in declaration order.
        ColorEtiqueta.entries.forEach { color ->
            val nombre = stringResource(textoDe(color))
            // Unselected swatches keep a transparent 2 dp border so that choosing a color does not
            // shift the row.
            val borde = if (color == elegido) {
                MaterialTheme.colorScheme.primary
            } else {
                Color.Transparent
            }
            // Padding is applied after border and selectable, so the bordered touch area is 24 +
            // 2×10 = 44 dp square around a 24 dp swatch. The color's name goes to screen readers
            // through contentDescription, and the RadioButton role with selected reports which
            // color is chosen.
            MuestraColor(
                color = color,
                modifier = Modifier
                    .border(2.dp, borde, RoundedCornerShape(6.dp))
                    .selectable(
                        selected = color == elegido,
                        role = Role.RadioButton,
                        onClick = { alElegir(color) },
                    )
                    .semantics { contentDescription = nombre }
                    .padding(10.dp)
                    .size(24.dp),
            )
        }
    }
}
