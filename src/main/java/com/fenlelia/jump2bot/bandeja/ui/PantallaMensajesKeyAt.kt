package com.fenlelia.jump2bot.bandeja.ui

import com.fenlelia.jump2bot.bandeja.logica.Sms

/** key() por índice: aplica la key al SMS de esa posición de la lista. */
private class PantallaMensajesKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Sms>,
) : (Int) -> Any? {
    /**
     * Index must be below items.size; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
