package com.fenlelia.jump2bot.admin.ui

/**
 * Gives every item a null content type, so all items share one.
 */
object UsuarioTipoNulo : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
