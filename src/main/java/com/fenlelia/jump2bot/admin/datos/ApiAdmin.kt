package com.fenlelia.jump2bot.admin.datos

import com.fenlelia.jump2bot.comun.ClienteHttp
import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Cliente HTTP de la administración: manda cada pedido con el token de la sesión, en
 * [Dispatchers.IO], y devuelve código y cuerpo como [RespuestaHttp].
 *
 * @param token el token de la sesión (se manda en cada pedido). */
class ApiAdmin(
    private val token: String,
    // Límite de 4 MiB.
    private val http: ClienteHttp = ClienteHttp(tope = 4 * 1024 * 1024),
) {
    /** Pide la ruta desde un hilo de fondo y devuelve código y cuerpo. */
    suspend fun get(ruta: String): RespuestaHttp = pedir("GET", ruta, null)

    /** POST; el cuerpo es opcional. */
    suspend fun post(ruta: String, cuerpo: String? = null): RespuestaHttp = pedir("POST", ruta, cuerpo)

    /** PATCH con el cuerpo dado. */
    suspend fun patch(ruta: String, cuerpo: String): RespuestaHttp = pedir("PATCH", ruta, cuerpo)

    /** PUT con el cuerpo dado. */
    suspend fun put(ruta: String, cuerpo: String): RespuestaHttp = pedir("PUT", ruta, cuerpo)

    /**
     * Every method goes through here, so each request carries the session token and runs on
     * Dispatchers.IO. Callers may suspend from the main thread; responses are limited to 4 * 1024
     * * 1024 = 4,194,304 bytes.
     */
    private suspend fun pedir(metodo: String, ruta: String, cuerpo: String?): RespuestaHttp =
        withContext(Dispatchers.IO) { http.pedir(metodo, ruta, token, cuerpo) }
}
