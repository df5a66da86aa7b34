package com.fenlelia.jump2bot.receptor.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Un SMS llegado a una línea, tal como se sube.
 *
 * @property localId identifica el SMS en el teléfono; el servidor lo devuelve al aceptarlo.
 * @property receivedAt cuándo llegó, en ISO-8601 con desfase.
 */
@Serializable
data class SmsRecibido(
    @SerialName("local_id") val localId: String,
    val from: String,
    val body: String,
    @SerialName("received_at") val receivedAt: String,
)

/** Cuerpo de una subida: un lote de SMS. */
@Serializable
data class LoteSms(val messages: List<SmsRecibido>)

/** Respuesta a una subida: los ids locales aceptados. */
@Serializable
data class RespuestaSubida(val accepted: List<String>)

/** Cuerpo de la petición de vinculación. */
@Serializable
data class PeticionVincular(
    val code: String,
    val model: String,
    @SerialName("app_version") val appVersion: String,
    @SerialName("sim_slot") val simSlot: Int,
)
