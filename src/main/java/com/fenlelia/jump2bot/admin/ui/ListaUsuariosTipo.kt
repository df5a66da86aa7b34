package com.fenlelia.jump2bot.admin.ui

/** Maps a list index to the content type of the item at that position. */
internal class ListaUsuariosTipo(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An out-of-range indice throws here too, just as in ListaUsuariosClave.
     */
    override fun invoke(indice: Int): Any? = contentType(items[indice])
}
