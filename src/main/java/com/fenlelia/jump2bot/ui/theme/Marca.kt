/*
 * Fixed brand colors as Compose Color values built from ARGB literals; the theme's light color
 * scheme draws its primary, secondary, surface, text and error roles from them.
 */
package com.fenlelia.jump2bot.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colores de la marca.
 */
@Suppress("ObjectPropertyNaming")
object Marca {
    val Fondo = Color(0xFF25253A)
    val Superficie = Color(0xFF31314B)
    val Morado = Color(0xFF382887)
    val Azul = Color(0xFF3088EF)
    val Magenta = Color(0xFFE90C91)
    val Amarillo = Color(0xFFFFD600)
    val Rojo = Color(0xFFE31E24)
    val Tinta = Color(0xFF2B2A29)
    val Blanco = Color(0xFFFFFFFF)
}
