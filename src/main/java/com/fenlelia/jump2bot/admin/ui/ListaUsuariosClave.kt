package com.fenlelia.jump2bot.admin.ui

/** Maps a list index to the key of the item at that position. */
internal class ListaUsuariosClave(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * indice must be in 0 until items.size, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(indice: Int): Any? = key(items[indice])
}
