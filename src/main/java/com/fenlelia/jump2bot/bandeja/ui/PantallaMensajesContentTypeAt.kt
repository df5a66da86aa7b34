package com.fenlelia.jump2bot.bandeja.ui

import com.fenlelia.jump2bot.bandeja.logica.Sms

/** contentType() por índice: aplica el contentType al SMS de esa posición de la lista. */
private class PantallaMensajesContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Sms>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key lookup: index must be below items.size.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
