package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.Serializable

// Los códigos de recuperación de la verificación en dos pasos, en el orden en que llegan.
@Serializable
data class CodigosRecuperacion(
    val codigos: List<String>,
)
