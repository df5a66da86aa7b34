package com.fenlelia.jump2bot.avisos.logica

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/** Suscripción FCM que la app manda al backend. El campo [kind] dice al server
 *  con qué servicio mandarle la notificación; se serializa siempre, aunque
 *  tenga el valor por defecto. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SuscripcionFcm(val token: String, @EncodeDefault val kind: String = "fcm")
