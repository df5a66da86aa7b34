package com.fenlelia.jump2bot.admin.logica

import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import com.fenlelia.jump2bot.comun.logica.claveDeError
import com.fenlelia.jump2bot.comun.logica.jsonApi
import kotlinx.serialization.decodeFromString

/**
 * Cada `error` que manda el backend se traduce aquí a lenguaje del panel;
 * un `error` que no figure cae a [ErrorAdmin.DATOS_INVALIDOS] en un 422 y a
 * [ErrorAdmin.INESPERADO] en lo demás.
 */
private val CLAVES = mapOf(
    "permiso.solo_admin" to ErrorAdmin.SOLO_ADMIN,
    "soporte.solo_lectura" to ErrorAdmin.SOLO_LECTURA,
    "soporte.no_permitido" to ErrorAdmin.SOPORTE_NO_PERMITIDO,
    "login.demasiados_intentos" to ErrorAdmin.DEMASIADOS_INTENTOS,
    "usuario.no_encontrado" to ErrorAdmin.USUARIO_NO_ENCONTRADO,
    "usuario.username_ocupado" to ErrorAdmin.USERNAME_OCUPADO,
    "usuario.correo_ocupado" to ErrorAdmin.CORREO_OCUPADO,
    "usuario.ultimo_admin" to ErrorAdmin.ULTIMO_ADMIN,
    "numero.no_encontrado" to ErrorAdmin.NUMERO_NO_ENCONTRADO,
    "numero.no_disponible" to ErrorAdmin.NUMERO_NO_DISPONIBLE,
    "asignacion.numero_invalido" to ErrorAdmin.NUMERO_ASIGNADO_INVALIDO,
    "correo.no_configurado" to ErrorAdmin.CORREO_NO_CONFIGURADO,
    "correo.no_enviado" to ErrorAdmin.CORREO_NO_ENVIADO,
    "cuenta.contrasena_actual_incorrecta" to ErrorAdmin.CONTRASENA_ACTUAL_INCORRECTA,
    "vinculacion.demasiados_codigos" to ErrorAdmin.DEMASIADOS_CODIGOS,
    "dispositivo.no_encontrado" to ErrorAdmin.TELEFONO_NO_ENCONTRADO,
    "dos_pasos.codigo_invalido" to ErrorAdmin.CODIGO_DOS_PASOS_INVALIDO,
    "dos_pasos.ya_activa" to ErrorAdmin.DOS_PASOS_YA_ACTIVA,
)

/** Los códigos de éxito que traen cuerpo. */
private val EXITOS_CON_CUERPO = setOf(200, 201)

/** Sin respuesta es falta de conexión; lo demás habla por su `error`, o por el 422. */
internal fun errorDe(respuesta: RespuestaHttp): ErrorAdmin = when (respuesta) {
    // With no response there is no body to look at, so the body's error key is never checked.
    RespuestaHttp.SinRespuesta -> ErrorAdmin.SIN_CONEXION
    is RespuestaHttp.Http -> claveDeError(respuesta.cuerpo)?.let(CLAVES::get)
        ?: ErrorAdmin.DATOS_INVALIDOS.takeIf { respuesta.codigo == 422 }
        ?: ErrorAdmin.INESPERADO
}

/** El cuerpo de un éxito, decodificado: un cuerpo ilegible cuenta como fallo inesperado. */
internal inline fun <reified T> leer(respuesta: RespuestaHttp): Respuesta<T> =
    interpretar(respuesta) { cuerpo -> try { jsonApi.decodeFromString<T>(cuerpo) } catch (_: IllegalArgumentException) { null } }

/** Para endpoints que confirman con un 204 solo y callado. */
internal fun hecho(respuesta: RespuestaHttp): Respuesta<Unit> = when {
    // Only a 204 counts as success here. A 200 or 201 goes to errorDe, which returns INESPERADO
    // unless its body carries a known key.
    respuesta is RespuestaHttp.Http && respuesta.codigo == 204 -> Respuesta.Ok(Unit)
    // The 401 is checked before errorDe, so an expired session always becomes Caducada, whatever
    // its body says.
    respuesta is RespuestaHttp.Http && respuesta.codigo == 401 -> Respuesta.Caducada
    else -> Respuesta.Fallo(errorDe(respuesta))
}

/**
 * Un 200 o 201 se lee con [leer]; si no sale nada es un fallo inesperado. Un 401 es
 * sesión caducada y el resto se traduce con [errorDe].
 */
internal fun <T> interpretar(respuesta: RespuestaHttp, leer: (String) -> T?): Respuesta<T> = when {
    // A reader returning null and a body that fails to decode look the same: both become
    // INESPERADO, never an Ok with null.
    respuesta is RespuestaHttp.Http && respuesta.codigo in EXITOS_CON_CUERPO -> leer(respuesta.cuerpo)
        ?.let { Respuesta.Ok(it) }
        ?: Respuesta.Fallo(ErrorAdmin.INESPERADO)

    // Handled apart from Fallo, so a 401 never reaches errorDe, whatever error key its body
    // carries.
    respuesta is RespuestaHttp.Http && respuesta.codigo == 401 -> Respuesta.Caducada
    else -> Respuesta.Fallo(errorDe(respuesta))
}
