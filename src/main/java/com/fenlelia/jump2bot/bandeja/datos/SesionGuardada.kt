/*
 * Stores the session token in shared preferences, encrypted and decrypted by a Cifrador bound to
 * its own alias. token returns null when nothing is stored or when decryption fails.
 */
package com.fenlelia.jump2bot.bandeja.datos

import android.content.Context
import androidx.core.content.edit
import com.fenlelia.jump2bot.comun.Cifrador
import java.security.GeneralSecurityException

/**
 * El token, guardado para no volver a preguntar por la contrasena en cada apertura.
 *
 * Va cifrado.
 */
class SesionGuardada(
    context: Context,
) {
    private val prefs =
        context.applicationContext
            .getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
    private val cifrador = Cifrador(ALIAS)

    /** El token guardado, o `null` si no hay sesion. */
    fun token(): String? {
        val guardado = prefs.getString(CLAVE_TOKEN, null) ?: return null
        return try {
            // If descifrar fails, the stored value stays in place; only borrar removes it.
            cifrador.descifrar(guardado)
        } catch (_: GeneralSecurityException) {
            // El token ya no se puede descifrar.
            null
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    fun guardar(token: String) {
        prefs.edit { putString(CLAVE_TOKEN, cifrador.cifrar(token)) }
    }

    fun borrar() {
        prefs.edit { remove(CLAVE_TOKEN) }
    }

    private companion object {
        /**
         * Shares the sesion file with CajaHuella, under the key token rather than token_huella.
         */
        const val FICHERO = "sesion"
        const val CLAVE_TOKEN = "token"
        const val ALIAS = "jump2bot-sesion"
    }
}
