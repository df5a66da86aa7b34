/*
 * Serializable user payload whose names map to the first_name and last_name JSON keys.
 */
package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only password has a default, so only it may be absent when decoding.
 */
@Serializable
data class UsuarioNuevo(
    val email: String,
    @SerialName("first_name") val nombre: String,
    @SerialName("last_name") val apellido: String,
    val role: String,
    val aviso: String,
    val password: String? = null
)
