package com.fenlelia.jump2bot.comun.logica

import kotlinx.serialization.json.Json

/** Json de la API: tolerante a campos nuevos en las respuestas. */
val jsonApi = Json { ignoreUnknownKeys = true }

/**
 * Malformed or mismatched JSON yields null, since SerializationException extends
 * IllegalArgumentException.
 */
inline fun <reified T> leerJson(cuerpo: String): T? = try {
    jsonApi.decodeFromString<T>(cuerpo)
} catch (e: IllegalArgumentException) {
    null
}

/** La clave del cuerpo de error, o null si el cuerpo no la tiene. */
fun claveDeError(cuerpo: String): String? = try {
    // A body without an error key also yields null.
    jsonApi.decodeFromString<CuerpoError>(cuerpo).error
} catch (e: IllegalArgumentException) {
    null
}
