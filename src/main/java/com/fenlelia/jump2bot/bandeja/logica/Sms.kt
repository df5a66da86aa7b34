/*
 * Holds one received SMS decoded from JSON; phone_number_id and received_at map to Spanish-named
 * fields, and code becomes null when the key is missing.
 */
package com.fenlelia.jump2bot.bandeja.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Sms(
    val id: Long,
    @SerialName("phone_number_id") val numeroId: String,
    val sender: String,
    val body: String,
    @SerialName("received_at") val recibido: String,
    val code: String? = null,
)
