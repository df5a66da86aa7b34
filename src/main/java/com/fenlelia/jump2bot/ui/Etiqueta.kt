package com.fenlelia.jump2bot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fenlelia.jump2bot.bandeja.logica.ColorEtiqueta
import com.fenlelia.jump2bot.ui.theme.Marca

/**
 * El color de la marca para cada etiqueta.
 */
internal fun ColorEtiqueta.marca(): Color =
    when (this) {
        // The when has no else branch, so adding a ColorEtiqueta value stops compilation until it
        // gets a color here.
        ColorEtiqueta.MORADO -> Marca.Morado
        ColorEtiqueta.AZUL -> Marca.Azul
        ColorEtiqueta.MAGENTA -> Marca.Magenta
        ColorEtiqueta.AMARILLO -> Marca.Amarillo
        ColorEtiqueta.ROJO -> Marca.Rojo
        // MARINO reuses Marca.Fondo instead of a color of its own, so changing fondo also changes
        // this label.
        ColorEtiqueta.MARINO -> Marca.Fondo
    }

/** Transparencia con la que se pinta el fondo de la etiqueta; más alta para el amarillo. */
private fun ColorEtiqueta.alfaFondo(): Float = if (this == ColorEtiqueta.AMARILLO) 0.18f else 0.12f

/**
 * Un puntito de color con el tono de la marca de esta etiqueta.
 */
@Composable
fun MuestraColor(color: ColorEtiqueta, modifier: Modifier = Modifier) {
    // The border in tinta at 30% outlines the swatch even on a tint of its own hue, as inside
    // EtiquetaColor.
    Box(
        modifier =
            modifier
                .size(10.dp)
                .background(color.marca(), RoundedCornerShape(2.dp))
                .border(1.dp, Marca.Tinta.copy(alpha = 0.30f), RoundedCornerShape(2.dp)),
    )
}

/**
 * Una etiqueta con su color de marca: puntito más el texto del nombre.
 *
 * El fondo es el color de la marca con transparencia baja y las letras van en el tono de tinta principal.
 */
@Composable
fun EtiquetaColor(
    color: ColorEtiqueta,
    texto: String,
    modifier: Modifier = Modifier,
) {
    val forma = RoundedCornerShape(6.dp)
    // Background and border come before padding, so they cover the padded area. The fill is 12% of
    // the color, or 18% for AMARILLO, and the border is 45%.
    Row(
        modifier =
            modifier
                .background(color.marca().copy(alpha = color.alfaFondo()), forma)
                .border(1.dp, color.marca().copy(alpha = 0.45f), forma)
                .padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MuestraColor(color)
        // One line with ellipsis keeps every label the same height however long the name.
        Text(
            text = texto,
            style = MaterialTheme.typography.bodySmall,
            color = Marca.Tinta,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
