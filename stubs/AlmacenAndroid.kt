// Stand-in for the phone's Android Keystore ("AndroidKeyStore" JCA provider), which Robolectric lacks:
// an in-memory KeyStore, an AES KeyGenerator that takes a KeyGenParameterSpec and an AES/GCM cipher
// for its keys. A key made with setUserAuthenticationRequired only finishes an operation that the
// fingerprint sensor stand-in (ShadowBiometricPrompt) has authorised; a key made with
// setInvalidatedByBiometricEnrollment stops working after [AlmacenAndroid.nuevaHuella].
// Installed afresh (empty) before every Robolectric run by [InstalarAlmacenAndroid].
package com.fenlelia.jump2bot.stubs

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.Cipher
import javax.crypto.CipherSpi
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/** Lo que guarda el almacén: las claves por alias y las operaciones que esperan la huella. */
object AlmacenAndroid {
    internal val claves = mutableMapOf<String, ClaveAlmacen>()
    internal val esperando = mutableListOf<CifradoAlmacen>()

    /** Una huella nueva dada de alta: las claves que lo piden dejan de servir para siempre. */
    fun nuevaHuella() = claves.values.filter { it.invalidaConHuellaNueva }.forEach { it.invalidada = true }

    /** El sensor ha aceptado la huella para este cifrado: su operación puede terminar. */
    fun autorizar(cifrado: Cipher) {
        val iv = cifrado.iv
        esperando.filter { it.iv contentEquals iv }.forEach { it.autorizado = true }
    }

    internal fun instalar() {
        claves.clear()
        esperando.clear()
        Security.removeProvider(NOMBRE)
        Security.insertProviderAt(ProveedorAlmacen(), 1)
    }

    const val NOMBRE = "AndroidKeyStore"
}

/** Una clave que no sale del almacén: sin bytes a la vista, como las del teléfono. */
class ClaveAlmacen(
    internal val real: SecretKeySpec,
    internal val pideHuella: Boolean,
    internal val invalidaConHuellaNueva: Boolean,
) : SecretKey {
    internal var invalidada = false
    override fun getAlgorithm() = "AES"
    override fun getFormat(): String? = null
    override fun getEncoded(): ByteArray? = null
}

/** El proveedor: sus servicios solo aceptan claves del almacén. */
class ProveedorAlmacen : Provider(AlmacenAndroid.NOMBRE, "1.0", "Android Keystore en memoria") {
    init {
        putService(Servicio("KeyStore", AlmacenAndroid.NOMBRE, AlmacenSpi::class.java.name))
        putService(Servicio("KeyGenerator", "AES", GeneradorAlmacen::class.java.name))
        putService(Servicio("Cipher", "AES/GCM/NoPadding", CifradoAlmacen::class.java.name))
    }

    private inner class Servicio(tipo: String, algoritmo: String, clase: String) :
        Service(this@ProveedorAlmacen, tipo, algoritmo, clase, null, null) {
        override fun supportsParameter(parametro: Any?) = parametro is ClaveAlmacen
    }
}

class AlmacenSpi : KeyStoreSpi() {
    override fun engineLoad(flujo: InputStream?, clave: CharArray?) {}
    override fun engineGetKey(alias: String, clave: CharArray?): Key? = AlmacenAndroid.claves[alias]
    override fun engineContainsAlias(alias: String) = alias in AlmacenAndroid.claves
    override fun engineDeleteEntry(alias: String) { AlmacenAndroid.claves.remove(alias) }
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(AlmacenAndroid.claves.keys.toList())
    override fun engineSize() = AlmacenAndroid.claves.size
    override fun engineIsKeyEntry(alias: String) = alias in AlmacenAndroid.claves
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = null
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineSetKeyEntry(alias: String, key: Key, clave: CharArray?, chain: Array<Certificate>?) =
        throw UnsupportedOperationException("las claves nacen en el KeyGenerator")
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
        throw UnsupportedOperationException("las claves nacen en el KeyGenerator")
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineStore(flujo: OutputStream?, clave: CharArray?) {}
}

/** Hace la clave AES dentro del almacén, bajo el alias y con las condiciones de la receta. */
class GeneradorAlmacen : KeyGeneratorSpi() {
    private var receta: KeyGenParameterSpec? = null

    override fun engineInit(parametros: AlgorithmParameterSpec?, azar: SecureRandom?) {
        receta = parametros as? KeyGenParameterSpec
            ?: throw java.security.InvalidAlgorithmParameterException("hace falta un KeyGenParameterSpec")
    }
    override fun engineInit(azar: SecureRandom?) = throw IllegalStateException("hace falta un KeyGenParameterSpec")
    override fun engineInit(bits: Int, azar: SecureRandom?) = throw IllegalStateException("hace falta un KeyGenParameterSpec")

    override fun engineGenerateKey(): SecretKey {
        val r = receta ?: throw IllegalStateException("sin iniciar")
        val bytes = ByteArray((r.keySize.takeIf { it > 0 } ?: 256) / 8).also { SecureRandom().nextBytes(it) }
        val clave = ClaveAlmacen(
            SecretKeySpec(bytes, "AES"),
            r.isUserAuthenticationRequired,
            r.isUserAuthenticationRequired && r.isInvalidatedByBiometricEnrollment,
        )
        AlmacenAndroid.claves[r.keystoreAlias] = clave
        return clave
    }
}

/** AES/GCM con una clave del almacén, sobre el AES/GCM del JDK. */
class CifradoAlmacen : CipherSpi() {
    private var interno: Cipher? = null
    internal var iv: ByteArray? = null
    internal var autorizado = false
    private var pideHuella = false

    override fun engineSetMode(modo: String) {}
    override fun engineSetPadding(relleno: String) {}
    override fun engineGetBlockSize() = 16
    override fun engineGetOutputSize(largo: Int) = interno!!.getOutputSize(largo)
    override fun engineGetIV(): ByteArray? = iv?.clone()
    override fun engineGetParameters(): AlgorithmParameters? = interno?.parameters

    private fun iniciar(modo: Int, clave: Key, parametros: AlgorithmParameterSpec?, azar: SecureRandom?) {
        val c = clave as? ClaveAlmacen ?: throw java.security.InvalidKeyException("no es del almacén")
        if (c.invalidada) throw KeyPermanentlyInvalidatedException()
        interno = Cipher.getInstance("AES/GCM/NoPadding").apply {
            if (parametros == null) init(modo, c.real, azar ?: SecureRandom()) else init(modo, c.real, parametros, azar ?: SecureRandom())
        }
        iv = interno!!.iv
        pideHuella = c.pideHuella
        autorizado = false
        AlmacenAndroid.esperando.remove(this)
        if (pideHuella) AlmacenAndroid.esperando.add(this)
    }

    override fun engineInit(modo: Int, clave: Key, azar: SecureRandom?) = iniciar(modo, clave, null, azar)
    override fun engineInit(modo: Int, clave: Key, parametros: AlgorithmParameterSpec?, azar: SecureRandom?) =
        iniciar(modo, clave, parametros, azar)
    override fun engineInit(modo: Int, clave: Key, parametros: AlgorithmParameters?, azar: SecureRandom?) =
        iniciar(modo, clave, parametros?.getParameterSpec(javax.crypto.spec.GCMParameterSpec::class.java), azar)

    override fun engineUpdate(entrada: ByteArray, desde: Int, largo: Int): ByteArray? = interno!!.update(entrada, desde, largo)
    override fun engineUpdate(entrada: ByteArray, desde: Int, largo: Int, salida: ByteArray, enSalida: Int) =
        interno!!.update(entrada, desde, largo, salida, enSalida)

    private fun comprobarHuella() {
        // Como el teléfono: sin la huella aceptada, la operación no termina.
        if (pideHuella && !autorizado) throw IllegalBlockSizeException("Key user not authenticated")
        AlmacenAndroid.esperando.remove(this)
        autorizado = false
    }

    override fun engineDoFinal(entrada: ByteArray?, desde: Int, largo: Int): ByteArray {
        comprobarHuella()
        return interno!!.doFinal(entrada ?: ByteArray(0), desde, largo)
    }
    override fun engineDoFinal(entrada: ByteArray?, desde: Int, largo: Int, salida: ByteArray, enSalida: Int): Int {
        comprobarHuella()
        return interno!!.doFinal(entrada ?: ByteArray(0), desde, largo, salida, enSalida)
    }
}

/** Pone el almacén, vacío, antes de cada prueba o arranque con Robolectric. */
class InstalarAlmacenAndroid : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = AlmacenAndroid.instalar()
}
