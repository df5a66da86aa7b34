/*
 * Shared Compose building blocks for the admin screens: outlined cards, error and status labels,
 * form fields, radio rows, an inline two-step destructive button and a QR code drawing. None of
 * them hold state of their own. Each takes values and callbacks from its caller, so the screen
 * decides what is shown and how clicks are handled. ConfirmarEnLinea relies on the caller flipping
 * its preguntando flag in alPreguntar and alCancelar. CodigoQr turns text into a Boolean grid with
 * matrizQr and paints the dark cells onto a white square.
 */
package com.fenlelia.jump2bot.admin.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.admin.logica.ErrorAdmin
import com.fenlelia.jump2bot.admin.logica.MARGEN_QR
import com.fenlelia.jump2bot.admin.logica.matrizQr
import com.fenlelia.jump2bot.ui.theme.Marca
import kotlin.math.floor

@Composable
fun Tarjeta(modifier: Modifier = Modifier, contenido: @Composable ColumnScope.() -> Unit) {
    // The caller's modifier comes first and fillMaxWidth is chained after it, so every card spans
    // the available width whatever modifier is passed.
    Card(
        modifier.fillMaxWidth(),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // Children are laid out in ColumnScope with 12 dp between them, inside 16 dp of padding
        // from the border.
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = contenido,
        )
    }
}

@Composable
fun TituloTarjeta(texto: String) {
    Text(texto, style = MaterialTheme.typography.labelLarge)
}

@Composable
fun Fallo(error: ErrorAdmin) {
    // textoDe maps the error to a string resource id, which is resolved here for the current
    // locale.
    Text(
        stringResource(textoDe(error)),
        color = MaterialTheme.colorScheme.error,
    )
}

/** Rueda de espera como un elemento más de la lista, centrada en su fila. */
@Composable
fun CargandoEnLinea() {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
fun Guardado(texto: String) {
    Text(texto, style = MaterialTheme.typography.bodyLarge)
}

@Composable
fun Estado(texto: String, fondo: Int) {
    // The background is applied before the padding, so the rounded colour fills the whole padded
    // chip. fondo is a packed colour Int that is turned into a Color.
    Text(
        texto,
        Modifier
            .background(Color(fondo), RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = Marca.Fondo,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Botón destructivo que pide confirmación en la misma fila: al pulsar muestra el texto de
 * duda junto a los botones de confirmar y cancelar.
 */
@Composable
fun ConfirmarEnLinea(
    texto: String,
    preguntando: Boolean,
    habilitado: Boolean,
    alPreguntar: () -> Unit,
    alConfirmar: () -> Unit,
    alCancelar: () -> Unit,
) {
    // The trigger and confirm buttons both use the theme's error colour, which marks the action as
    // destructive.
    val colores = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
    // The question state lives with the caller, and this composable only renders the branch that
    // the flag selects.
    if (preguntando) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.admin_seguro, texto))
            TextButton(onClick = alConfirmar, enabled = habilitado, colors = colores) {
                Text(stringResource(R.string.admin_si_quitar))
            }
            // Cancel is not tied to habilitado, so the user can always leave the question even
            // while confirm is disabled.
            TextButton(onClick = alCancelar) { Text(stringResource(R.string.admin_no)) }
        }
    } else {
        TextButton(onClick = alPreguntar, enabled = habilitado, colors = colores) {
            Text(texto)
        }
    }
}

@Composable
fun Campo(
    valor: String,
    alCambiar: (String) -> Unit,
    etiqueta: String,
    modifier: Modifier = Modifier,
    ayuda: String? = null,
    tipo: KeyboardType = KeyboardType.Text,
    secreto: Boolean = false,
) {
    // A null ayuda gives a null supportingText slot, so no helper line is reserved. When secreto
    // is true, the password keyboard replaces tipo and the text is masked.
    OutlinedTextField(
        value = valor,
        onValueChange = alCambiar,
        modifier = modifier.fillMaxWidth(),
        label = { Text(etiqueta) },
        supportingText = ayuda?.let { { Text(it) } },
        visualTransformation = if (secreto) PasswordVisualTransformation() else VisualTransformation.None,
        // Sin autocorrección; los campos secretos usan teclado de contraseña.
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = if (secreto) KeyboardType.Password else tipo,
        ),
        singleLine = true,
    )
}

@Composable
fun Opcion(texto: String, elegida: Boolean, alElegir: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .selectable(selected = elegida, role = Role.RadioButton, onClick = alElegir)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onClick is null because the selectable row handles the click. This makes the whole row
        // the touch target and avoids a second handler.
        RadioButton(selected = elegida, onClick = null)
        Text(texto, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
fun CodigoQr(texto: String, descripcion: String, modifier: Modifier = Modifier) {
    // The matrix is rebuilt only when texto changes, not on every recomposition.
    val matriz = remember(texto) { matrizQr(texto) }
    Canvas(
        modifier
            .size(240.dp)
            .background(Marca.Blanco)
            .semantics { contentDescription = descripcion },
    ) {
        // Margen de 4 celdas a cada lado del código.
        val celda = floor(size.minDimension / (matriz.size + 2 * MARGEN_QR))
        // Cell size is the shorter side divided by the row count plus a margin on both sides,
        // rounded down to whole pixels. For example, 25 rows, a margin of 4 and a 660 px canvas
        // give floor(660 / 33) = 20 px, and any leftover pixels stay white at the right and
        // bottom.
        matriz.forEachIndexed { y, fila ->
            fila.forEachIndexed { x, oscuro ->
                if (oscuro) {
                    // Only dark cells are painted, and light ones show the white background. Every
                    // cell is shifted by MARGEN_QR, so the border band stays empty.
                    drawRect(
                        color = Marca.Tinta,
                        topLeft = Offset((x + MARGEN_QR) * celda, (y + MARGEN_QR) * celda),
                        size = Size(celda, celda),
                    )
                }
            }
        }
    }
}
