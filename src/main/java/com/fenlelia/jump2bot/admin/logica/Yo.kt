package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * La ficha de la sesión actual.
 *
 * [dosPasos] es si la cuenta tiene encendida la verificación en dos pasos. Por defecto falso.
 *
 * [avisos] es `push_enabled` del servidor: si las notificaciones están encendidas en esta cuenta.
 * Por defecto verdadero.
 */
@Serializable
data class Yo(
    val username: String,
    @SerialName("full_name") val nombreCompleto: String,
    val email: String,
    val role: String,
    @SerialName("dos_pasos") val dosPasos: Boolean = false,
    @SerialName("push_enabled") val avisos: Boolean = true,
)
