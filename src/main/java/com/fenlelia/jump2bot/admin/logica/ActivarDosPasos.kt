package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Cuerpo para activar la verificación en dos pasos: secreto, código y contraseña actual. */
@Serializable
internal data class ActivarDosPasos(
    val secreto: String,
    val codigo: String,
    @SerialName("password_actual") val actual: String,
)
