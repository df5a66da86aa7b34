package com.fenlelia.jump2bot.admin.ui

/** Default content type for list items: always null. */
internal object ListaUsuariosTipoNulo : (Any?) -> Void? {
    /**
     * Void? admits only null, so every item shares one content type.
     */
    override fun invoke(item: Any?): Void? = null
}
