package com.fenlelia.jump2bot.bandeja.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Una página de mensajes. */
@Serializable
data class PaginaSms(val messages: List<Sms>, @SerialName("next_cursor") val siguiente: String?)
