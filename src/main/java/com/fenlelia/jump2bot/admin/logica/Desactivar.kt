package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.Serializable

// Petición para desactivar o reactivar una cuenta.
@Serializable
data class Desactivar(
    val active: Boolean,
)
