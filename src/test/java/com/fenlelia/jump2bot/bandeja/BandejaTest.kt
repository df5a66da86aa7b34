/*
 * Drives MainActivity end to end through Compose semantics against the fake server from
 * ConServidor. It covers signing in with errors, a second factor and a session that persists, the
 * forgotten-password mail, and the message list with filters, paging, periodic refresh and code
 * copying. It also covers connection loss with retry, signing out and an expired session. Each
 * test seeds the server first, then enters through the UI and waits for texts to appear. The
 * @Before records the fingerprint offer as declined, so these flows reach the inbox without that
 * step.
 */
package com.fenlelia.jump2bot.bandeja

import android.content.ClipboardManager
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.datos.CajaHuella
import com.fenlelia.jump2bot.bandeja.logica.REFRESCO_MS
import com.fenlelia.jump2bot.bandeja.logica.horaLocal
import com.fenlelia.jump2bot.comun.ClienteHttp
import com.fenlelia.jump2bot.stubs.ServidorFalso
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** Entrar, clave olvidada, mensajes y salir, contra el servidor de stubs/. */
@RunWith(AndroidJUnit4::class)
class BandejaTest : ConServidor() {
    // La oferta de la huella es de HuellaTest: aquí ya se dijo que no.
    @Before fun sinOfertaDeHuella() = CajaHuella(ctx).rechazar()

    /**
     * Being signed in is detected by waiting until the inbox title is visible.
     */
    private fun dentro() = ver(R.string.mensajes_titulo)
    /**
     * Finds an editable field by its label text, so the field can be cleared or sent an IME
     * action.
     */
    private fun campo(etiqueta: Int) = regla.onNode(hasSetTextAction() and hasText(t(etiqueta)))
    /**
     * Top edge in root coordinates; comparing two of these tells which message is drawn higher,
     * and a smaller value means higher.
     */
    private fun arriba(texto: String) = regla.onNode(hasText(texto)).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun entrarAvisaDeErroresYLaSesionQueda() {
        abrir()
        pulsar(R.string.home_cta)
        // Pressing the button with both fields empty must show the missing-data error.
        pulsar(R.string.entrar_boton)
        ver(R.string.entrar_faltan_datos)
        escribir(R.string.entrar_usuario, "admin")
        escribir(R.string.entrar_contrasena, "mala")
        pulsar(R.string.entrar_boton)
        ver(R.string.error_credenciales)
        // The wrong password is cleared first, because performTextInput would add to the text
        // already there.
        campo(R.string.entrar_contrasena).performTextClearance()
        escribir(R.string.entrar_contrasena, "admin-jump2bot")
        pulsar(R.string.entrar_boton)
        dentro()
        // Relaunching the activity and landing straight in the inbox shows that the session
        // survived the restart.
        abrir()
        dentro()
    }

    @Test
    fun entrarConDosPasos() {
        // Two-step is enabled before signing in, so the password alone is not enough and the code
        // field must appear. The code is computed from the returned secret.
        val secreto = servidor.activarDosPasos(servidor.adminId)
        entrar()
        ver(R.string.entrar_codigo)
        escribir(R.string.entrar_codigo, ServidorFalso.codigoTotp(secreto))
        pulsar(R.string.entrar_boton)
        dentro()
    }

    @Test
    fun olvidoMandaElEnlace() {
        abrir()
        pulsar(R.string.home_cta)
        pulsar(R.string.entrar_olvidado)
        escribir(R.string.field_usuario, "admin")
        pulsar(R.string.olvido_boton)
        ver(R.string.olvido_enviado)
        // single() also checks that exactly one mail was sent.
        assertEquals("admin@jump2bot.example", servidor.correos().single().first)
    }

    @Test
    fun mensajesSeFiltranYVuelven() {
        val ventas = servidor.crearNumero("+34910000001", "Ventas")
        val soporte = servidor.crearNumero("+34910000002", "Soporte")
        // This message is three days old, so nothing falls on yesterday and the AYER period later
        // shows the empty-with-filters text.
        servidor.anadirSms(ventas, "+34600111222", "alfa", Instant.now().minus(Duration.ofDays(3)))
        servidor.anadirSms(soporte, "+34600333444", "beta")
        // The same instant is kept to derive the expected time label below.
        val ahora = Instant.now()
        servidor.anadirSms(ventas, "+15559876543", "gamma", ahora)
        entrar()
        ver("gamma")
        ver("beta")
        // gamma is the newest message and must be drawn above beta.
        assertTrue(arriba("gamma") < arriba("beta"))
        // The sender appears formatted with spaces, not as the raw number string.
        ver(t(R.string.mensajes_de, "+1 555 987 6543"))
        // The expected label uses the system zone and the first configured locale. The !! also
        // requires horaLocal to parse the instant's ISO text.
        ver(t(R.string.mensajes_hoy, horaLocal(ahora.toString(), ZoneId.systemDefault(), ctx.resources.configuration.locales[0])!!))
        pulsar(hasText("Soporte"))
        // Filtering by the Soporte number hides the Ventas message and keeps Soporte's.
        esperar { !hay("gamma") && hay("beta") }
        pulsar(R.string.mensajes_quitar_filtros)
        ver("gamma")
        pulsar(R.string.mensajes_periodo_ayer)
        ver(R.string.mensajes_ninguno_con_filtros)
        pulsar(R.string.mensajes_quitar_filtros)
        escribir(R.string.mensajes_buscar, "alf")
        // The IME action submits the search, and the filter result is awaited after it.
        campo(R.string.mensajes_buscar).performImeAction()
        esperar { !hay("gamma") && hay("alfa") }
        pulsar(R.string.mensajes_quitar_filtros)
        ver("gamma")
    }

    @Test
    fun cargarMasTraeLaPaginaSiguiente() {
        val n = servidor.crearNumero("+34910000001", "Ventas")
        // Messages are named sms 0 to sms 20, and sms 20 is added last; at least one of them is
        // left for a second page.
        repeat(21) { servidor.anadirSms(n, "+34600111222", "sms $it") }
        entrar()
        ver("sms 20")
        pulsar(R.string.mensajes_cargar_mas)
        // "sms 0" solo está en la segunda página.
        esperar { runCatching { regla.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText("sms 0")) }.isSuccess }
    }

    @Test
    fun refrescoTraeLoNuevoYSeCopiaSuCodigo() {
        val n = servidor.crearNumero("+34910000001", "Ventas")
        servidor.anadirSms(n, "+34600111222", "hola")
        entrar()
        ver("hola")
        servidor.anadirSms(n, "+34600111222", "Tu código es 482913")
        // Advancing the Compose clock by REFRESCO_MS fires the periodic refresh without a real
        // wait.
        regla.mainClock.advanceTimeBy(REFRESCO_MS)
        ver("Tu código es 482913")
        pulsar(R.string.mensajes_copiar)
        ver(R.string.mensajes_copiado)
        val copiado = ctx.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        // Only the digits of the code are copied, not the whole message.
        assertEquals("482913", copiado.toString())
    }

    @Test
    fun sinServidorAvisaYReintentar() {
        val n = servidor.crearNumero("+34910000001", "Ventas")
        servidor.anadirSms(n, "+34600111222", "hola")
        entrar()
        ver("hola")
        // With the server down, changing the period forces a request that fails.
        servidor.caido = true
        pulsar(R.string.mensajes_periodo_hoy)
        ver(R.string.error_sin_conexion)
        servidor.caido = false
        // Retrying after the server is back reloads the list.
        pulsar(R.string.mensajes_reintentar)
        ver("hola")
    }

    @Test
    fun salirVuelveALaEntrada() {
        entrar()
        dentro()
        pulsar(R.string.menu_ajustes)
        // Sign-out is reached through the settings menu entry.
        pulsar(R.string.admin_cerrar_sesion)
        enLaEntrada()
    }

    @Test
    fun sesionCaducadaVuelveALaEntradaConAviso() {
        entrar()
        dentro()
        // Otra sesión del mismo usuario cierra las demás: el token de la app deja de valer.
        ClienteHttp().pedir("POST", "/auth/sesiones/cerrar-otras", tokenAdmin(), null)
        // The token is now invalid, and changing the period sends a request that reveals it.
        pulsar(R.string.mensajes_periodo_hoy)
        ver(R.string.entrar_sesion_caducada)
        enLaEntrada()
        // El formulario vuelve usable: se entra de nuevo con la contraseña.
        escribir(R.string.entrar_contrasena, "admin-jump2bot")
        // Only the password is typed again, so the username must still be filled in for this to
        // enter.
        pulsar(R.string.entrar_boton)
        dentro()
    }
}
