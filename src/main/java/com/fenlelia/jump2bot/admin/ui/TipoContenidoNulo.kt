package com.fenlelia.jump2bot.admin.ui

/** Tipo de contenido por defecto de los ítems: siempre nulo. */
private object TipoContenidoNulo : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
