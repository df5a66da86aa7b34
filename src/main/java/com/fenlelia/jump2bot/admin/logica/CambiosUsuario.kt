package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cambios a aplicar a un usuario; todos los campos son opcionales.
 * Los nombres que no coinciden con la clave JSON usan @SerialName.
 */
@Serializable
data class CambiosUsuario(
    @SerialName("first_name") val nombre: String? = null,
    @SerialName("last_name") val apellido: String? = null,
    val email: String? = null,
    val role: String? = null,
    val password: String? = null,
)
