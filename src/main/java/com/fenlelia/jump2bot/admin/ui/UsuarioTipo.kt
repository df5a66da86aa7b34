/*
 * Turns a content-type function over items into a lookup by index.
 */
package com.fenlelia.jump2bot.admin.ui

class UsuarioTipo(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
