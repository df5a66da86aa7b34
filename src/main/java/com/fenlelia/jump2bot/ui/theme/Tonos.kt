package com.fenlelia.jump2bot.ui.theme

/**
 * Tintes translúcidos (ARGB) de colores de marca para indicar estados.
 */
object Tonos {
    // Azul de marca con alfa 0x26
    const val ACTIVO: Int = 0x263088EF

    // Rojo de marca con alfa 0x1F
    const val ALERTA: Int = 0x1FE31E24

    // Amarillo de marca con alfa 0x4D
    const val ESPERANDO: Int = 0x4DFFD600
}
