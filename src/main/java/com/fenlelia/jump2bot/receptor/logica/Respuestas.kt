package com.fenlelia.jump2bot.receptor.logica

import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import com.fenlelia.jump2bot.comun.logica.claveDeError
import com.fenlelia.jump2bot.comun.logica.leerJson

/*
 * Lo que significa cada respuesta del servidor para el receptor.
 */

/** La respuesta a `POST /device/link`. */
fun interpretarVinculacion(respuesta: RespuestaHttp): ResultadoVinculacion = when (respuesta) {
    RespuestaHttp.SinRespuesta -> ResultadoVinculacion.Fallo(MotivoFallo.SIN_CONEXION)
    is RespuestaHttp.Http -> when {
        respuesta.codigo == 200 -> leerJson<RespuestaVincular>(respuesta.cuerpo)
            ?.let { ResultadoVinculacion.Vinculado(it) }
            ?: ResultadoVinculacion.Fallo(MotivoFallo.INESPERADO)
        respuesta.codigo == 429 || claveDeError(respuesta.cuerpo) == "vinculacion.demasiados_intentos" ->
            ResultadoVinculacion.Fallo(MotivoFallo.DEMASIADOS_INTENTOS)
        respuesta.codigo == 404 || claveDeError(respuesta.cuerpo) == "vinculacion.codigo_invalido" ->
            ResultadoVinculacion.Fallo(MotivoFallo.CODIGO_INVALIDO)
        else -> ResultadoVinculacion.Fallo(MotivoFallo.INESPERADO)
    }
}

/**
 * La respuesta a `POST /device/sms`: 401 desvinculado; otro 4xx, lote rechazado;
 * sin respuesta, 5xx o un 200 ilegible, reintentar.
 */
fun interpretarSubida(respuesta: RespuestaHttp): ResultadoSubida = when {
    respuesta !is RespuestaHttp.Http -> ResultadoSubida.Reintentar
    respuesta.codigo == 200 -> leerJson<RespuestaSubida>(respuesta.cuerpo)
        ?.let { ResultadoSubida.Aceptados(it.accepted) }
        ?: ResultadoSubida.Reintentar
    respuesta.codigo == 401 -> ResultadoSubida.Desvinculado
    respuesta.codigo in 400..499 -> ResultadoSubida.Rechazado
    else -> ResultadoSubida.Reintentar
}

/** La respuesta a `POST /device/heartbeat`. */
fun interpretarLatido(respuesta: RespuestaHttp): ResultadoLatido = when {
    respuesta !is RespuestaHttp.Http -> ResultadoLatido.SinDatos
    respuesta.codigo in 200..299 -> ResultadoLatido.Vinculado
    respuesta.codigo == 401 -> ResultadoLatido.Desvinculado
    else -> ResultadoLatido.SinDatos
}

/** La respuesta a `POST /device/unlink`; un 401 es que el servidor ya lo había desvinculado. */
fun interpretarDesvincularse(respuesta: RespuestaHttp): ResultadoDesvincularse = when {
    respuesta !is RespuestaHttp.Http -> ResultadoDesvincularse.SIN_CONEXION
    respuesta.codigo in 200..299 || respuesta.codigo == 401 -> ResultadoDesvincularse.HECHO
    else -> ResultadoDesvincularse.FALLO
}
