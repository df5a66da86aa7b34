package com.fenlelia.jump2bot.comun.logica

/**
 * Respuesta de la API: o bien el código con su cuerpo, o bien que no hubo respuesta alguna.
 */
sealed interface RespuestaHttp {
    data class Http(val codigo: Int, val cuerpo: String) : RespuestaHttp
    /**
     * Kept apart from Http because no status code arrived at all.
     */
    data object SinRespuesta : RespuestaHttp
}
