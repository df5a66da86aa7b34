package com.fenlelia.jump2bot.receptor.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Backend reply to a link request; JSON keys are snake_case, mapped through SerialName.
 */
@Serializable
data class RespuestaVincular(
    val token: String,
    @SerialName("device_id") val deviceId: String,
    @SerialName("phone_number") val phoneNumber: NumeroDelTelefono,
)
