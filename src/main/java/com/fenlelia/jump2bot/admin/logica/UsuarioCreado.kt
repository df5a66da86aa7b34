/*
 * Serializable user record: username, full name and an optional generated password.
 */
package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If password_generada is absent when decoding, it becomes null through its default.
 */
@Serializable
data class UsuarioCreado(
    val username: String,
    @SerialName("full_name") val nombreCompleto: String,
    @SerialName("password_generada") val contrasenaGenerada: String? = null
)
