package com.fenlelia.jump2bot.receptor.logica

import kotlinx.serialization.Serializable

/**
 * Una línea del bot: el número E.164 bajo el identificador que la identifica.
 *
 * @property deviceId identifica la línea.
 * @property token secreto de sesión de la línea.
 * @property simSlot en qué slot se recibe.
 * @property subscriptionId la suscripción Android que recibe la línea.
 * @property vinculada `false` si la línea está desvinculada. Una desvinculada
 *   sigue en la lista: **no se olvida sola**.
 */
@Serializable
data class Linea(
    val deviceId: String,
    val token: String,
    val e164: String,
    val label: String,
    val simSlot: Int,
    val subscriptionId: Int,
    val vinculada: Boolean = true,
)
