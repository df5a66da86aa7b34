package com.fenlelia.jump2bot.bandeja.logica

import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import com.fenlelia.jump2bot.comun.logica.claveDeError
import com.fenlelia.jump2bot.comun.logica.jsonApi

/** Largos máximos que se envían de usuario, contraseña y código. */
const val LARGO_USUARIO = 254
const val LARGO_CONTRASENA = 128
const val LARGO_CODIGO = 32

/**
 * Arma la petición de login a partir de lo tecleado, o `null` si faltan usuario o contraseña.
 */
fun peticionLogin(usuario: String, contrasena: String, codigo: String?): PeticionLogin? {
    // Only the user name is trimmed; the password keeps any spaces exactly as typed.
    val limpio = usuario.trim()
    // Trimming comes first, so an all-blank user name counts as missing.
    if (limpio.isEmpty() || contrasena.isEmpty()) return null
    // Over-long values are cut, not rejected: a 300-character user name is sent as its first 254.
    // The code loses all whitespace, so "123 456" becomes "123456", and a blank code becomes null.
    return PeticionLogin(
        username = limpio.take(LARGO_USUARIO),
        password = contrasena.take(LARGO_CONTRASENA),
        codigo = codigo.orEmpty().filterNot(Char::isWhitespace).ifEmpty { null }?.take(LARGO_CODIGO),
    )
}

/** Pasa la respuesta del login al desenlace de dominio. */
fun interpretarLogin(respuesta: RespuestaHttp): ResultadoLogin = when (respuesta) {
    RespuestaHttp.SinRespuesta -> ResultadoLogin.Fallo(Motivo.SIN_CONEXION)
    is RespuestaHttp.Http -> {
        // Only exactly 200 is success; any other status, even another 2xx, goes through the error
        // keys.
        if (respuesta.codigo == 200) {
            val token = try {
                jsonApi.decodeFromString(RespuestaLogin.serializer(), respuesta.cuerpo)
            } catch (e: IllegalArgumentException) {
                // SerializationException is an IllegalArgumentException, so a malformed body lands
                // here as a missing token.
                null
            }
                ?.token
                ?.takeIf { it.isNotBlank() }
            // Un 200 con un cuerpo sin token no es éxito aprovechable: se informa en vez de fingir.
            if (token != null) ResultadoLogin.Dentro(token) else ResultadoLogin.Fallo(Motivo.INESPERADO)
        } else when {
            // El servidor exige el código de verificación.
            claveDeError(respuesta.cuerpo) == "login.falta_codigo" -> ResultadoLogin.PideCodigo
            else -> ResultadoLogin.Fallo(motivoDe(respuesta))
        }
    }
}

/** Traduce una respuesta al motivo del fallo; sin clave conocida, un 422 es de datos inválidos. */
fun motivoDe(respuesta: RespuestaHttp): Motivo = when (respuesta) {
    RespuestaHttp.SinRespuesta -> Motivo.SIN_CONEXION
    is RespuestaHttp.Http -> when (claveDeError(respuesta.cuerpo)) {
        "login.credenciales_invalidas" -> Motivo.CREDENCIALES
        "login.codigo_invalido" -> Motivo.CODIGO_INVALIDO
        "login.demasiados_intentos" -> Motivo.DEMASIADOS_INTENTOS
        "permiso.sin_organizacion" -> Motivo.SIN_ORGANIZACION
        else -> when (respuesta.codigo) {
            // A known error key wins over the status, so 422 only matters without one.
            422 -> Motivo.DATOS_INVALIDOS
            else -> Motivo.INESPERADO
        }
    }
}
