/*
 * Encrypts and decrypts strings with a 256-bit AES-GCM key stored under a given alias in the
 * Android Keystore; the key is created on first use. cifrar prepends the cipher's IV to the
 * ciphertext. descifrar splits the same 12-byte prefix off and passes it as the GCM parameter, so
 * both methods depend on LARGO_IV and BITS_ETIQUETA.
 */
package com.fenlelia.jump2bot.comun

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Cifra y descifra texto con una clave AES que vive en el Android Keystore.
 *
 * Formato de salida: IV de 12 bytes + texto cifrado + tag de GCM, en Base64.
 */
class Cifrador(private val alias: String) {

    fun cifrar(texto: String): String {
        val cifrado = Cipher.getInstance(TRANSFORMACION)
        // No IV is supplied, so the Keystore generates a random one each call; encrypting the same
        // text twice gives different output.
        cifrado.init(Cipher.ENCRYPT_MODE, clave())
        val iv = cifrado.iv
        val datos = cifrado.doFinal(texto.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + datos, Base64.NO_WRAP)
    }

    /** @throws GeneralSecurityException si la entrada no descifra (manipulada o de otra clave). */
    @Throws(GeneralSecurityException::class)
    fun descifrar(guardado: String): String {
        // Malformed Base64 throws IllegalArgumentException here, which is not a
        // GeneralSecurityException.
        val bytes = Base64.decode(guardado, Base64.NO_WRAP)
        // Twelve bytes or fewer leave nothing after the IV to decrypt.
        if (bytes.size <= LARGO_IV) throw GeneralSecurityException("cifrado corto")
        val cifrado = Cipher.getInstance(TRANSFORMACION)
        cifrado.init(
            Cipher.DECRYPT_MODE,
            clave(),
            GCMParameterSpec(BITS_ETIQUETA, bytes, 0, LARGO_IV),
        )
        val texto = cifrado.doFinal(bytes, LARGO_IV, bytes.size - LARGO_IV)
        return String(texto, Charsets.UTF_8)
    }

    /**
     * Looks the alias up on every call. generateKey also stores the new key in the Keystore, so
     * later calls find it.
     */
    private fun clave(): SecretKey {
        val keystore = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        (keystore.getKey(alias, null) as? SecretKey)?.let { return it }

        val generador = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
        val parametros = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        generador.init(parametros)
        return generador.generateKey()
    }

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMACION = "AES/GCM/NoPadding"
        const val LARGO_IV = 12
        const val BITS_ETIQUETA = 128
    }
}
