package com.fenlelia.jump2bot.admin.ui

/**
 * Gives every item a null key, which leaves Compose to key items by their position.
 */
object UsuarioClaveNula : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
