/*
 * Keeps the phone's lines and, per line, its SMS queue in shared preferences. Tokens are stored
 * encrypted by a Cifrador bound to its own alias; a token that no longer decrypts reads as empty.
 * Every change goes through one lock, since the SMS receiver and the screen write at once.
 */
package com.fenlelia.jump2bot.receptor.datos

import android.content.Context
import androidx.core.content.edit
import com.fenlelia.jump2bot.comun.Cifrador
import com.fenlelia.jump2bot.comun.logica.jsonApi
import com.fenlelia.jump2bot.receptor.logica.Linea
import com.fenlelia.jump2bot.receptor.logica.SmsRecibido
import java.security.GeneralSecurityException
import kotlinx.serialization.builtins.ListSerializer

/**
 * Las líneas del teléfono y sus colas de SMS.
 *
 * Los tokens van cifrados.
 */
class Boveda(
    context: Context,
) {
    private val prefs =
        context.applicationContext
            .getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
    private val cifrador = Cifrador(ALIAS)

    /** Las líneas guardadas, vinculadas o no. */
    fun lineas(): List<Linea> {
        val guardado = prefs.getString(CLAVE_LINEAS, null) ?: return emptyList()
        return jsonApi.decodeFromString(ListSerializer(Linea.serializer()), guardado)
            .map { it.copy(token = descifrar(it.token)) }
    }

    /**
     * Guarda [lineas]: una línea nueva empieza su cola ahora; la cola de una línea que ya
     * no está se borra.
     */
    fun guardarLineas(lineas: List<Linea>) = synchronized(CERROJO) {
        val ahora = System.currentTimeMillis()
        val antes = lineas().map { it.deviceId }.toSet()
        val cifradas = lineas.map { if (it.token.isEmpty()) it else it.copy(token = cifrador.cifrar(it.token)) }
        prefs.edit {
            putString(CLAVE_LINEAS, jsonApi.encodeToString(ListSerializer(Linea.serializer()), cifradas))
            antes.filter { id -> lineas.none { it.deviceId == id } }.forEach { remove(CLAVE_COLA + it) }
            lineas.filter { it.deviceId !in antes }.forEach {
                putString(CLAVE_COLA + it.deviceId, jsonApi.encodeToString(Cola.serializer(), Cola(desde = ahora)))
            }
        }
    }

    /** La cola de la línea [deviceId]. */
    fun cola(deviceId: String): Cola =
        prefs.getString(CLAVE_COLA + deviceId, null)
            ?.let { jsonApi.decodeFromString(Cola.serializer(), it) }
            ?: Cola()

    /**
     * Pone [sms] en la cola de [deviceId] y anota [cuando] como último SMS.
     * `false` si ese SMS ya se había tomado.
     */
    fun encolar(deviceId: String, sms: SmsRecibido, cuando: Long): Boolean = synchronized(CERROJO) {
        val cola = cola(deviceId)
        if (sms.localId in cola.vistos) return false
        guardarCola(
            deviceId,
            cola.copy(
                pendientes = cola.pendientes + sms,
                ultimo = maxOf(cola.ultimo ?: cuando, cuando),
                vistos = (cola.vistos + sms.localId).takeLast(MAX_VISTOS),
            ),
        )
        true
    }

    /** Saca de los pendientes de [deviceId] los [aceptados] por el servidor. */
    fun quitarPendientes(deviceId: String, aceptados: Collection<String>) = synchronized(CERROJO) {
        val cola = cola(deviceId)
        guardarCola(deviceId, cola.copy(pendientes = cola.pendientes.filter { it.localId !in aceptados }))
    }

    /** Aparta los [rechazados] de los pendientes de [deviceId]. */
    fun apartar(deviceId: String, rechazados: List<SmsRecibido>) = synchronized(CERROJO) {
        val cola = cola(deviceId)
        val ids = rechazados.map { it.localId }.toSet()
        guardarCola(
            deviceId,
            cola.copy(
                pendientes = cola.pendientes.filter { it.localId !in ids },
                apartados = cola.apartados + rechazados,
            ),
        )
    }

    private fun guardarCola(deviceId: String, cola: Cola) {
        prefs.edit { putString(CLAVE_COLA + deviceId, jsonApi.encodeToString(Cola.serializer(), cola)) }
    }

    private fun descifrar(guardado: String): String {
        if (guardado.isEmpty()) return ""
        return try {
            cifrador.descifrar(guardado)
        } catch (_: GeneralSecurityException) {
            // El token ya no se puede descifrar.
            ""
        } catch (_: IllegalArgumentException) {
            ""
        }
    }

    private companion object {
        const val FICHERO = "receptor"
        const val CLAVE_LINEAS = "lineas"
        const val CLAVE_COLA = "cola_"
        const val ALIAS = "jump2bot-receptor"

        /** Cuántos ids vistos se recuerdan por línea. */
        const val MAX_VISTOS = 500

        /** Un solo cerrojo para todas las bóvedas del proceso. */
        val CERROJO = Any()
    }
}
