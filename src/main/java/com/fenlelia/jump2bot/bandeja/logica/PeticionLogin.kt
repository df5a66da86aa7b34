package com.fenlelia.jump2bot.bandeja.logica

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/** Cuerpo de la petición de login; `client` se envía siempre, aunque tenga el valor por defecto. */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class PeticionLogin(
    val username: String,
    val password: String,
    @EncodeDefault val client: String = "app",
    val codigo: String? = null,
)
