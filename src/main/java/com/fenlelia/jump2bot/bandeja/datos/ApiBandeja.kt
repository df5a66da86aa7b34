/*
 * Sends the inbox's login, password-reset, logout, number-list and message-page requests to the
 * server through one shared ClienteHttp. Every public method goes through pedir, which moves the
 * blocking call onto the IO dispatcher, so callers can use these from any coroutine. Login and
 * reset send a JSON body encoded with jsonApi; the other calls send only the token.
 */
package com.fenlelia.jump2bot.bandeja.datos

import com.fenlelia.jump2bot.bandeja.logica.PeticionLogin
import com.fenlelia.jump2bot.bandeja.logica.PeticionOlvido
import com.fenlelia.jump2bot.comun.ClienteHttp
import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import com.fenlelia.jump2bot.comun.logica.jsonApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Las cartas con el servidor de Jump2Bot — el subconjunto que usa la bandeja.
 */
class ApiBandeja(
    // Respuestas de hasta 4 MiB.
    private val http: ClienteHttp = ClienteHttp(tope = ClienteHttp.TOPE_BANDEJA),
) {
    /** Iniciar sesion. */
    suspend fun entrar(peticion: PeticionLogin): RespuestaHttp =
        pedir(
            metodo = "POST",
            ruta = "/auth/login",
            cuerpo = jsonApi.encodeToString(PeticionLogin.serializer(), peticion),
        )

    /** Mandar el correo para reponer la clave. */
    suspend fun olvide(peticion: PeticionOlvido): RespuestaHttp =
        pedir(
            metodo = "POST",
            ruta = "/auth/olvide-contrasena",
            cuerpo = jsonApi.encodeToString(PeticionOlvido.serializer(), peticion),
        )

    /**
     * Ends the session for this token on the server and sends no body.
     */
    suspend fun salir(token: String): RespuestaHttp =
        pedir("POST", "/auth/logout", token = token)

    /** Los numeros conectados a esta cuenta. */
    suspend fun numeros(token: String): RespuestaHttp =
        pedir("GET", "/sms/numbers", token = token)

    /** Un trozo de los mensajes, segun la ruta dada. */
    suspend fun mensajes(token: String, ruta: String): RespuestaHttp =
        pedir("GET", ruta, token = token)

    /**
     * Token and body default to null, so login and reset send no token and the GET calls send no
     * body.
     */
    private suspend fun pedir(
        metodo: String,
        ruta: String,
        token: String? = null,
        cuerpo: String? = null,
    ): RespuestaHttp =
        withContext(Dispatchers.IO) { http.pedir(metodo, ruta, token, cuerpo) }
}
