/*
 * Turns a key function over items into a lookup by list index.
 */
package com.fenlelia.jump2bot.admin.ui

class UsuarioClave(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
