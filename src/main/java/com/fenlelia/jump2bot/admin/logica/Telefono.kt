package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * MODELO DE TELÉFONO
 */
@Serializable
data class Telefono(
    val id: String,
    @SerialName("phone_number_id") val numeroId: String,
    val model: String,
    @SerialName("last_seen_at") val ultimaConexion: String
)
