// Stand-in for the phone's fingerprint sensor behind android.hardware.biometrics.BiometricPrompt,
// which never answers under Robolectric. A shadow (named in src/test/resources/robolectric.properties)
// keeps the pending authenticate request; the test or run side plays a finger accepted (the
// CryptoObject's cipher is authorised in the AlmacenAndroid stand-in and handed back), an error code,
// or the negative button. Its state starts empty with each new test's Application.
package com.fenlelia.jump2bot.stubs

import android.app.Application
import android.content.DialogInterface
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import java.util.concurrent.Executor
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

@Implements(BiometricPrompt::class)
class ShadowBiometricPrompt {
    @RealObject private lateinit var real: BiometricPrompt

    /** La petición que espera el dedo. */
    private class Peticion(
        val cripto: BiometricPrompt.CryptoObject?,
        val executor: Executor,
        val callback: BiometricPrompt.AuthenticationCallback,
        val prompt: BiometricPrompt,
    )

    @Implementation
    protected fun authenticate(
        cripto: BiometricPrompt.CryptoObject,
        cancelar: CancellationSignal,
        executor: Executor,
        callback: BiometricPrompt.AuthenticationCallback,
    ) {
        estado().pendiente = Peticion(cripto, executor, callback, real)
    }

    private class Estado(val app: Application?) { var pendiente: Peticion? = null }

    companion object {
        private var actual = Estado(null)

        /** El estado de esta prueba: uno nuevo cuando aparece otra Application. */
        private fun estado(): Estado {
            val app = RuntimeEnvironment.getApplication()
            if (actual.app !== app) actual = Estado(app)
            return actual
        }

        private fun tomar(): Peticion =
            estado().pendiente?.also { estado().pendiente = null } ?: error("nadie ha pedido la huella")

        /** Hay una petición de huella esperando. */
        fun esperando(): Boolean = estado().pendiente != null

        /** El dedo es aceptado: el cifrado queda autorizado y vuelve en el resultado. */
        fun aceptarHuella() {
            val p = tomar()
            p.cripto?.cipher?.let { AlmacenAndroid.autorizar(it) }
            val resultado = BiometricPrompt.AuthenticationResult(p.cripto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
            p.executor.execute { p.callback.onAuthenticationSucceeded(resultado) }
        }

        /** El sensor termina con el error [codigo] (BiometricPrompt.BIOMETRIC_ERROR_*). */
        fun fallar(codigo: Int) {
            val p = tomar()
            p.executor.execute { p.callback.onAuthenticationError(codigo, "error $codigo") }
        }

        /** Se pulsa el botón negativo de la ventana. */
        fun pulsarNegativo() {
            val p = tomar()
            val boton: Any = ReflectionHelpers.getField(p.prompt, "mNegativeButtonInfo")
            val executor: Executor = ReflectionHelpers.getField(boton, "executor")
            val escucha: DialogInterface.OnClickListener = ReflectionHelpers.getField(boton, "listener")
            executor.execute { escucha.onClick(null, DialogInterface.BUTTON_NEGATIVE) }
        }
    }
}
