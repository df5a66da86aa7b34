/*
 * Maps a list index to the content type computed from that item.
 */
package com.fenlelia.jump2bot.admin.ui

private class TipoContenidoElemento(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
