package com.fenlelia.jump2bot.bandeja.logica

import kotlinx.serialization.Serializable

/** @param token token de sesión. */
@Serializable
data class RespuestaLogin(val token: String)
