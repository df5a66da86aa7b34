package com.fenlelia.jump2bot.bandeja.logica

import com.fenlelia.jump2bot.comun.logica.RespuestaHttp

/** Recorta espacios y limita a 254 caracteres; `null` si el usuario queda vacío. */
fun peticionOlvido(usuario: String): PeticionOlvido? =
    usuario.trim().take(LARGO_USUARIO).takeIf { it.isNotEmpty() }?.let(::PeticionOlvido)

fun interpretarOlvido(respuesta: RespuestaHttp): ResultadoOlvido = when {
    // Only HTTP 204 counts as sent; any other status, even 200, or a non-HTTP response becomes
    // Fallo.
    respuesta is RespuestaHttp.Http && respuesta.codigo == 204 -> ResultadoOlvido.Enviado
    else -> ResultadoOlvido.Fallo(motivoDe(respuesta))
}
