/*
 * Exercises fingerprint unlock through the UI against the fake server. The system prompt is
 * replaced by ShadowBiometricPrompt, so a test can accept it or fail it with a chosen error code.
 * Tests sign in, then accept or decline the offer. They then check where the session is stored
 * (CajaHuella or SesionGuardada), what a relaunch shows, the settings toggle, lockout, and a key
 * invalidated by a newly enrolled fingerprint. Helpers wait until the prompt is pending before
 * answering it.
 */
package com.fenlelia.jump2bot.bandeja

import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.datos.CajaHuella
import com.fenlelia.jump2bot.bandeja.datos.SesionGuardada
import com.fenlelia.jump2bot.stubs.AlmacenAndroid
import com.fenlelia.jump2bot.stubs.ShadowBiometricPrompt
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** La huella se ofrece, abre la app, se cambia en ajustes y cae a la contraseña. */
@RunWith(AndroidJUnit4::class)
class HuellaTest : ConServidor() {
    private fun dedo() {
        // The prompt is shown asynchronously, so the helper waits until it is pending before
        // answering it.
        esperar { ShadowBiometricPrompt.esperando() }
        ShadowBiometricPrompt.aceptarHuella()
    }

    private fun entrarYActivar() {
        entrar()
        ver(R.string.huella_activa)
        pulsar(R.string.huella_activar_si)
        dedo()
        // The offer text disappearing marks the end of the offer step, whether activation
        // succeeded or not.
        esperar { !hay(t(R.string.huella_activa)) }
        // Se quita también cuando no se pudo activar: la sesión tiene que estar en la caja.
        assertTrue(CajaHuella(ctx).hay())
    }

    /**
     * Requires the toggleable row, so plain text with the same label is not clicked.
     */
    private fun interruptor() = pulsar(hasText(t(R.string.ajustes_huella)) and isToggleable())

    @Test
    fun ofrecidaYActivadaGuardaLaSesionSoloEnLaCaja() {
        entrarYActivar()
        ver(R.string.mensajes_titulo)
        // Once fingerprint is active, the plain session store holds no token.
        assertNull(SesionGuardada(ctx).token())
    }

    @Test
    fun alVolverLaHuellaAbreLaBandeja() {
        entrarYActivar()
        abrir()
        // After a relaunch the unlock screen shows instead of the inbox.
        ver(R.string.huella_desbloquear_texto)
        dedo()
        ver(R.string.mensajes_titulo)
    }

    @Test
    fun usarContrasenaLlevaALaEntrada() {
        entrarYActivar()
        abrir()
        pulsar(R.string.huella_usar_contrasena)
        enLaEntrada()
    }

    @Test
    fun ahoraNoSeRecuerda() {
        entrar()
        pulsar(R.string.huella_activar_no)
        esperar { !hay(t(R.string.huella_activa)) }
        // The refusal is stored, and after a relaunch the offer does not return.
        assertTrue(CajaHuella(ctx).rechazada())
        abrir()
        ver(R.string.mensajes_titulo)
        assertFalse(hay(t(R.string.huella_activa)))
    }

    @Test
    fun interruptorDeAjustesApagaYEnciende() {
        entrarYActivar()
        pulsar(R.string.menu_ajustes)
        ver(R.string.ajustes_huella_activada)
        interruptor()
        ver(R.string.ajustes_huella_desactivada)
        // Apagada no queda sesión: la próxima vez se entra con la contraseña, sin volver a ofrecerla.
        entrar()
        // Signing in again went straight to the inbox, with no offer step before opening settings.
        pulsar(R.string.menu_ajustes)
        ver(R.string.ajustes_huella_desactivada)
        interruptor()
        dedo()
        ver(R.string.ajustes_huella_activada)
        assertTrue(CajaHuella(ctx).hay())
    }

    @Test
    fun bloqueoAvisaYSigueEnElLector() {
        entrarYActivar()
        abrir()
        esperar { ShadowBiometricPrompt.esperando() }
        // A lockout keeps the unlock screen and the stored session, and shows a notice.
        ShadowBiometricPrompt.fallar(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT)
        ver(R.string.huella_aviso_bloqueo)
        ver(R.string.huella_desbloquear_texto)
        assertTrue(CajaHuella(ctx).hay())
    }

    @Test
    fun huellaNuevaBorraLaSesionYPideLaContrasena() {
        entrarYActivar()
        // Simulates a newly enrolled fingerprint, which should invalidate the key behind the
        // stored session.
        AlmacenAndroid.nuevaHuella()
        abrir()
        ver(R.string.huella_aviso_cambiadas)
        enLaEntrada()
        // The stored session is deleted, so the password is the only way back in.
        assertFalse(CajaHuella(ctx).hay())
    }
}
