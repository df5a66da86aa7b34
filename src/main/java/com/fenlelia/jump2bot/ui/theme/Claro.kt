package com.fenlelia.jump2bot.ui.theme

/**
 * Colores ARGB del esquema claro que no salen de `Marca`.
 */
object Claro {
    /**
     * These are Long literals because 0xFF... overflows Int. Wrap them in Color to use them in
     * Compose.
     */
    const val BORDE = 0xFF8A8A89

    const val BORDE_TARJETA = 0xFFDFDFDF

    const val PAGINA = 0xFFF0F0F0
    const val TEXTO_SECUNDARIO = 0xFF605F5F
}
