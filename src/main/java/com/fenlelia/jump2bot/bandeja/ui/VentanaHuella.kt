/*
 * Shows the system biometric prompt with a Cipher wrapped in a CryptoObject, and reports the
 * outcome through two callbacks. pedirHuella builds the prompt and starts authentication; success
 * hands back the authorized cipher. The negative button and every error code end in alFallar, with
 * errorDe collapsing framework codes into ErrorHuella values.
 */
package com.fenlelia.jump2bot.bandeja.ui

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.logica.ErrorHuella
import javax.crypto.Cipher

/** Pide la huella para autorizar el [cifrador].

 * El resultado llega siempre en el hilo principal; al desbloquear se entrega el [Cipher]
 *  ya autorizado. */
fun pedirHuella(
    context: Context,
    cifrador: Cipher,
    titulo: Int,
    alDesbloquear: (Cipher) -> Unit,
    alFallar: (ErrorHuella) -> Unit,
) {
    val executor = context.mainExecutor
    // Only strong biometrics are allowed, so the device PIN is not offered; the negative button
    // reports CONTRASENA instead.
    val prompt = BiometricPrompt.Builder(context)
        .setTitle(context.getString(titulo))
        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // al usar este botón aparece "Usar contraseña" en vez de "Cancelar"
        .setNegativeButton(context.getString(R.string.huella_usar_contrasena), executor) { _, _ ->
            alFallar(ErrorHuella.CONTRASENA)
        }
        .build()

    // The CancellationSignal is created here and not kept, so nothing outside can cancel the
    // prompt.
    prompt.authenticate(
        BiometricPrompt.CryptoObject(cifrador),
        CancellationSignal(),
        executor,
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(resultado: BiometricPrompt.AuthenticationResult) {
                // A result without a cipher is treated as failure OTRO rather than passed on.
                val desbloqueado = resultado.cryptoObject?.cipher
                if (desbloqueado == null) alFallar(ErrorHuella.OTRO) else alDesbloquear(desbloqueado)
            }

            // onAuthenticationFailed is not overridden, so a rejected finger keeps the prompt open
            // and only final errors reach alFallar.
            override fun onAuthenticationError(codigo: Int, texto: CharSequence) {
                alFallar(errorDe(codigo))
            }
        },
    )
}

/**
 * Example: USER_CANCELED gives CANCELADO. Temporary LOCKOUT gives BLOQUEO, while LOCKOUT_PERMANENT
 * joins no-enrolment and no-hardware as SIN_HUELLA. Any other code gives OTRO.
 */
internal fun errorDe(codigo: Int): ErrorHuella = when (codigo) {
    BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT,
    BiometricPrompt.BIOMETRIC_ERROR_CANCELED,
    BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED -> ErrorHuella.CANCELADO

    BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT -> ErrorHuella.BLOQUEO

    BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT,
    BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS,
    BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT -> ErrorHuella.SIN_HUELLA

    else -> ErrorHuella.OTRO
}
