package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** La desactivación del doble factor se autoriza con la contraseña actual. */
@Serializable
internal data class QuitarDosPasos(
    @SerialName("password_actual") val actual: String,
)
