package com.fenlelia.jump2bot.bandeja.ui

/** contentType() por defecto: todos los SMS comparten el tipo null. */
private object PantallaMensajesNullKey : (Any?) -> Any? {
    /**
     * Returning null for every item puts all rows in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
