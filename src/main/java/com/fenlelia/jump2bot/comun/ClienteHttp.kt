package com.fenlelia.jump2bot.comun

import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * El cliente HTTP de la app, sobre [HttpURLConnection].
 *
 * La base es [BuildConfig.API_URL], salvo que la propiedad del sistema `jump2bot.api` nombre otra.
 */
class ClienteHttp(
    private val base: String = System.getProperty("jump2bot.api") ?: BuildConfig.API_URL,
    private val tope: Int = TOPE_PEQUENO,
) {

    /**
     * Hace un envío y devuelve el código y el cuerpo que llegaron, o [RespuestaHttp.SinRespuesta]
     * si falla la red.
     *
     * @param cuerpo cuerpo en JSON; `null` no manda cuerpo.
     */
    fun pedir(metodo: String, ruta: String, token: String?, cuerpo: String?): RespuestaHttp {
        // An open failure returns before any connection exists, so nothing needs disconnecting.
        val conexion = try {
            (URL(base + ruta).openConnection() as HttpURLConnection).apply {
                requestMethod = metodo
                connectTimeout = TIEMPO_CONECTAR_MS
                readTimeout = TIEMPO_LEER_MS
                useCaches = false
                // Redirects are not followed. A 3xx comes back as its own code.
                instanceFollowRedirects = false
                setRequestProperty("Accept", "application/json")
                token?.let { setRequestProperty("Authorization", "Bearer $it") }
            }
        } catch (error: IOException) {
            return RespuestaHttp.SinRespuesta
        }

        return try {
            cuerpo?.let {
                // Kotlin's toByteArray defaults to UTF-8, which matches the declared charset.
                val bytes = it.toByteArray()
                conexion.doOutput = true
                // con largo conocido no hace falta troceado: el servidor sabe cuánto va a llegar
                conexion.setFixedLengthStreamingMode(bytes.size)
                conexion.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conexion.outputStream.use { flujo -> flujo.write(bytes) }
            }
            // a partir de 400 el cuerpo de la respuesta viene en errorStream
            val codigo = conexion.responseCode
            val flujo = if (codigo >= 400) conexion.errorStream else conexion.inputStream
            // sin flujo, el cuerpo queda vacío
            RespuestaHttp.Http(codigo, flujo?.use(::leerConTope).orEmpty())
        } catch (error: IOException) {
            RespuestaHttp.SinRespuesta
        } finally {
            // This runs on every path, including IOException after a successful open.
            conexion.disconnect()
        }
    }

    private fun leerConTope(flujo: InputStream): String {
        val salida = ByteArrayOutputStream()
        val buffer = ByteArray(8 * 1024)
        // leemos como mucho `tope` bytes; lo que venga después se ignora
        while (salida.size() < tope) {
            // Each read asks for at most what is left up to tope, so the output never exceeds it.
            // With TOPE_PEQUENO, that is eight 8 KiB reads at most.
            val leidos = flujo.read(buffer, 0, minOf(buffer.size, tope - salida.size()))
            if (leidos < 0) break
            salida.write(buffer, 0, leidos)
        }
        return salida.toString(Charsets.UTF_8.name())
    }

    companion object {
        /**
         * The read timeout bounds each wait for data, not the whole response.
         */
        private const val TIEMPO_CONECTAR_MS = 15_000
        private const val TIEMPO_LEER_MS = 30_000

        /** Tope para respuestas pequeñas. */
        const val TOPE_PEQUENO = 64 * 1024

        /** Tope para una bandeja entera. */
        const val TOPE_BANDEJA = 4 * 1024 * 1024
    }
}
