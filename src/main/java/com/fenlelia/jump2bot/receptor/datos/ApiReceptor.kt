/*
 * Sends the receiver's link, unlink, upload and heartbeat requests to the server through one
 * ClienteHttp, on the IO dispatcher, and maps each answer to the logica result types.
 */
package com.fenlelia.jump2bot.receptor.datos

import com.fenlelia.jump2bot.comun.ClienteHttp
import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import com.fenlelia.jump2bot.comun.logica.jsonApi
import com.fenlelia.jump2bot.receptor.logica.LoteSms
import com.fenlelia.jump2bot.receptor.logica.PeticionVincular
import com.fenlelia.jump2bot.receptor.logica.ResultadoDesvincularse
import com.fenlelia.jump2bot.receptor.logica.ResultadoLatido
import com.fenlelia.jump2bot.receptor.logica.ResultadoSubida
import com.fenlelia.jump2bot.receptor.logica.ResultadoVinculacion
import com.fenlelia.jump2bot.receptor.logica.SmsRecibido
import com.fenlelia.jump2bot.receptor.logica.interpretarDesvincularse
import com.fenlelia.jump2bot.receptor.logica.interpretarLatido
import com.fenlelia.jump2bot.receptor.logica.interpretarSubida
import com.fenlelia.jump2bot.receptor.logica.interpretarVinculacion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Las cartas con el servidor de Jump2Bot — el subconjunto que usa el receptor.
 */
class ApiReceptor(
    private val http: ClienteHttp = ClienteHttp(),
) {
    /** Vincular este teléfono con un código de vinculación. */
    suspend fun vincular(peticion: PeticionVincular): ResultadoVinculacion =
        interpretarVinculacion(
            pedir(
                metodo = "POST",
                ruta = "/device/link",
                cuerpo = jsonApi.encodeToString(PeticionVincular.serializer(), peticion),
            ),
        )

    /** Desvincular la línea del [token] en el servidor. */
    suspend fun desvincular(token: String): ResultadoDesvincularse =
        interpretarDesvincularse(pedir("POST", "/device/unlink", token = token))

    /** Subir un lote de SMS de la línea del [token]. */
    suspend fun subir(token: String, mensajes: List<SmsRecibido>): ResultadoSubida =
        interpretarSubida(
            pedir(
                metodo = "POST",
                ruta = "/device/sms",
                token = token,
                cuerpo = jsonApi.encodeToString(LoteSms.serializer(), LoteSms(mensajes)),
            ),
        )

    /** El latido de la línea del [token]. */
    suspend fun latir(token: String): ResultadoLatido =
        interpretarLatido(pedir("POST", "/device/heartbeat", token = token))

    private suspend fun pedir(
        metodo: String,
        ruta: String,
        token: String? = null,
        cuerpo: String? = null,
    ): RespuestaHttp =
        withContext(Dispatchers.IO) { http.pedir(metodo, ruta, token, cuerpo) }
}
