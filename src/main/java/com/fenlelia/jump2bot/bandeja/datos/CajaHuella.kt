/*
 * Keeps the session token encrypted with an AES-GCM key that lives in the Android keystore and
 * needs a strong biometric check for every use. To save, call cifradorParaGuardar, have the user
 * unlock that cipher with a biometric, then call guardar, which stores the IV followed by the
 * ciphertext as Base64 in shared preferences. Reading works the same way: cifradorParaLeer
 * prepares decryption from the stored IV, the user unlocks it, and leer decrypts the rest. A
 * separate flag records that the user declined; guardar and borrar clear it, and olvidarToken
 * keeps it.
 */
package com.fenlelia.jump2bot.bandeja.datos

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.core.content.edit
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Donde Android guarda la puerta para este telefono: la clave de sesion, metida en el modulo
 * de seguridad del cacharro, la que no sale.
 *
 * La clave nace con dos condiciones. Servir solo cuando el usuario pase su huella, en cada
 * uso. Y dejar de servir si se da de alta una huella nueva.
 */
class CajaHuella(context: Context) {
    private val app = context.applicationContext
    private val prefs = app.getSharedPreferences(FICHERO, Context.MODE_PRIVATE)

    /** Hay puerta guardada para este telefono. */
    fun hay(): Boolean = prefs.getString(CLAVE_TOKEN, null) != null

    /** El usuario ha dicho que no. */
    fun rechazada(): Boolean = prefs.getBoolean(CLAVE_RECHAZADA, false)

    fun rechazar() {
        prefs.edit { putBoolean(CLAVE_RECHAZADA, true) }
    }

    /** Necesita Android 11 o superior y una huella fuerte disponible en el telefono. */
    fun puede(): Boolean {
        // canAuthenticate with an authenticator argument needs API 30, so older versions always
        // report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        val huellas = app.getSystemService(BiometricManager::class.java) ?: return false
        val estado =
            huellas.canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_STRONG,
            )
        // Any other state, such as no enrolled biometric, gives false.
        return estado == BiometricManager.BIOMETRIC_SUCCESS
    }

    /** Para entrar por primera vez: un cifrador que esperara a la huella. */
    fun cifradorParaGuardar(): Cipher {
        // The old key is deleted first, so a fresh key is generated and any token sealed with the
        // old key can no longer be read.
        borrarClave()
        return Cipher.getInstance(TRANSFORMACION).apply { init(Cipher.ENCRYPT_MODE, crearClave()) }
    }

    /** Mete dentro el token con el cifrador ya desbloqueado por la huella. */
    fun guardar(cifrador: Cipher, token: String) {
        val sellada = cifrador.doFinal(token.toByteArray(Charsets.UTF_8))
        // The keystore picks the IV when the cipher is initialised, and it is stored in front of
        // the ciphertext. For example, a 20-byte token seals to 36 bytes with the 16-byte tag, so
        // 48 bytes are stored.
        val junto = cifrador.iv + sellada
        prefs.edit {
            putString(CLAVE_TOKEN, Base64.encodeToString(junto, Base64.NO_WRAP))
            // La puerta nueva, la caja vuelve a servir.
            remove(CLAVE_RECHAZADA)
        }
    }

    /**
     * Para entrar sin volver a hacer login: un cifrador que descifrara solo tras la huella.
     */
    fun cifradorParaLeer(): ParaLeer {
        val junto = guardado() ?: return ParaLeer.Invalida
        val clave = clave() ?: return ParaLeer.Invalida
        return try {
            val cifrador = Cipher.getInstance(TRANSFORMACION)
            val parametros =
                GCMParameterSpec(BITS_ETIQUETA, junto, 0, LARGO_IV)
            cifrador.init(Cipher.DECRYPT_MODE, clave, parametros)
            ParaLeer.Listo(cifrador)
        } catch (_: KeyPermanentlyInvalidatedException) {
            // Se mudo una huella. La puerta no vale ya para nadie.
            ParaLeer.Invalida
        } catch (_: GeneralSecurityException) {
            // This catch must stay after the invalidation catch, because that exception is a
            // subclass of GeneralSecurityException; both give Invalida.
            ParaLeer.Invalida
        }
    }

    /** Saca el token una vez el usuario se haya identificado. `null` si esto se desmorono. */
    fun leer(cifrador: Cipher): String? =
        guardado()?.let { junto ->
            try {
                // Skips the IV and decrypts the rest, so 48 stored bytes decrypt bytes 12 to 47. A
                // failed tag check or any other GeneralSecurityException gives null.
                val sellada = cifrador.doFinal(junto, LARGO_IV, junto.size - LARGO_IV)
                String(sellada, Charsets.UTF_8)
            } catch (_: GeneralSecurityException) {
                null
            }
        }

    /**
     * Full reset: removes the token and the declined flag, then deletes the key.
     */
    fun borrar() {
        prefs.edit {
            remove(CLAVE_TOKEN)
            remove(CLAVE_RECHAZADA)
        }
        borrarClave()
    }

    /**
     * Olvida el token pero SIN subir el rechazo: la caja queda viva.
     */
    fun olvidarToken() {
        // Drops the token and the key but leaves the declined flag as it was.
        prefs.edit { remove(CLAVE_TOKEN) }
        borrarClave()
    }

    private fun guardado(): ByteArray? {
        // Returns null when nothing is stored, when the text is not valid Base64, or when the
        // bytes are no longer than the 12-byte IV, so exactly 12 bytes is rejected.
        val texto = prefs.getString(CLAVE_TOKEN, null) ?: return null
        val junto = try {
            Base64.decode(texto, Base64.NO_WRAP)
        } catch (_: IllegalArgumentException) {
            return null
        }
        // Tiene que caber el IV y algo mas.
        return if (junto.size > LARGO_IV) junto else null
    }

    /**
     * The Android keystore must be loaded, here with a null parameter, before entries can be read
     * or deleted.
     */
    private fun almacen(): KeyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }

    /**
     * Null when the alias is missing or holds something other than a secret key.
     */
    private fun clave(): SecretKey? = almacen().getKey(ALIAS, null) as? SecretKey

    private fun borrarClave() {
        val almacen = almacen()
        if (almacen.containsAlias(ALIAS)) almacen.deleteEntry(ALIAS)
    }

    /** Nace la clave: hecha en el modulo y con las dos condiciones puestas. */
    private fun crearClave(): SecretKey {
        // Getting the generator from the keystore provider makes the key live inside the keystore
        // under ALIAS.
        val generador = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
        val receta =
            KeyGenParameterSpec.Builder(
                ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                // No se usa sola: cada uso pide que el usuario se identifique.
                .setUserAuthenticationRequired(true)
                // Cero segundos: la prueba vale para un solo uso, hay que volver a pasarla.
                .setUserAuthenticationParameters(
                    0,
                    KeyProperties.AUTH_BIOMETRIC_STRONG,
                )
                // Si cambia una huella, la puerta se cierra sola.
                .setInvalidatedByBiometricEnrollment(true)
                .build()
        generador.init(receta)
        return generador.generateKey()
    }

    /** El estado de la puerta a la hora de abrirla. */
    sealed interface ParaLeer {
        /** Sirve. Desbloquear el cifrador con la prueba del usuario y se lee el token. */
        data class Listo(val cifrador: Cipher) : ParaLeer

        /** Se acabo: habia que entrar con la contrasena desde el principio. */
        data object Invalida : ParaLeer
    }

    private companion object {
        /**
         * This is the same preferences file that SesionGuardada uses; the entries here use
         * different keys.
         */
        const val FICHERO = "sesion"
        const val ALIAS = "jump2bot-sesion-huella"
        const val CLAVE_TOKEN = "token_huella"

        /** Marca: el usuario dijo que no. */
        const val CLAVE_RECHAZADA = "huella_rechazada"
        const val KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMACION = "AES/GCM/NoPadding"
        /**
         * A 12-byte IV and a 128-bit (16-byte) tag: the layout that guardar writes and that
         * guardado and leer expect.
         */
        const val LARGO_IV = 12
        const val BITS_ETIQUETA = 128
    }
}
