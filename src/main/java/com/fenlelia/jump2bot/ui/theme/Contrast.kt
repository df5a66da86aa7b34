package com.fenlelia.jump2bot.ui.theme

import kotlin.math.pow

/**
 * Ratio de contraste WCAG entre dos colores ARGB (`0xAARRGGBB`).
 * El canal alfa no se tiene en cuenta.
 */
fun contrastRatio(colorA: Long, colorB: Long): Double {
    val l1 = relativeLuminance(colorA)
    val l2 = relativeLuminance(colorB)
    // The brighter luminance always goes on top, so the argument order doesn't matter.
    val (mayor, menor) = if (l1 > l2) l1 to l2 else l2 to l1
    // The result ranges from 1 to 21. White against black gives 1.05 / 0.05 = 21, and equal colors
    // give 1.
    return (mayor + 0.05) / (menor + 0.05)
}

private fun relativeLuminanceCanal(v: Long, shift: Int): Double {
    val c = ((v shr shift) and 0xFF) / 255.0
    return if (c <= 0.03928) c / 12.92
    else ((c + 0.055) / 1.055).pow(2.4)
}

private fun relativeLuminance(argb: Long): Double =
    0.2126 * relativeLuminanceCanal(argb, 16) +
        0.7152 * relativeLuminanceCanal(argb, 8) +
        0.0722 * relativeLuminanceCanal(argb, 0)
