package com.fenlelia.jump2bot.bandeja.logica

/**
 * One page of messages; a null siguiente marks the last page.
 */
data class Bandeja(
    val mensajes: List<Sms>,
    /** token de la página que sigue, o null si no hay más. */
    val siguiente: String?,
)
