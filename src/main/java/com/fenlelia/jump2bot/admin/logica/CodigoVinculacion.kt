package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Código de vinculación. [qr] es el payload del QR; [caduca] es la
 * fecha de caducidad tal como llega.
 */
@Serializable
data class CodigoVinculacion(
    val code: String,
    @SerialName("expires_at") val caduca: String,
    @SerialName("qr_payload") val qr: String,
)
