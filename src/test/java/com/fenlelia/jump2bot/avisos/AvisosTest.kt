/*
 * Two Robolectric test classes against `ServidorFalso`. `AvisosTest` opens Ajustes as the admin
 * and drives the notifications card, simulating Android's permission dialog through shadows. It
 * then checks which push tokens the server holds for the admin, which Play-services shadow removes
 * the card. `AvisoTocadoTest` mimics tapping a notification by launching `MainActivity` with a
 * number id extra, and checks both the inbox that opens and whether the notification stays posted.
 */
package com.fenlelia.jump2bot.avisos

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlelia.jump2bot.MainActivity
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.admin.abrirAjustes
import com.fenlelia.jump2bot.admin.en
import com.fenlelia.jump2bot.admin.entrar
import com.fenlelia.jump2bot.admin.esperar
import com.fenlelia.jump2bot.admin.hay
import com.fenlelia.jump2bot.admin.texto
import com.fenlelia.jump2bot.bandeja.EfectosEnMain
import com.fenlelia.jump2bot.bandeja.hasta
import com.fenlelia.jump2bot.stubs.ServidorFalso
import com.fenlelia.jump2bot.stubs.ShadowFirebaseMessaging
import com.fenlelia.jump2bot.stubs.ShadowGoogleApiAvailability
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** La tarjeta de avisos de Ajustes y el token de push, contra el servidor falso. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class AvisosTest {
    @get:Rule(order = 0) val efectos = EfectosEnMain()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val regla = createAndroidComposeRule<MainActivity>(efectos.despachador)
    private val servidor = ServidorFalso.arrancar()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After fun parar() = servidor.parar()

    /**
     * Push tokens the server currently holds for the seeded admin.
     */
    private fun tokens() = servidor.suscripciones(servidor.adminId).map { it.token }

    /** Pulsa «activar avisos» y contesta al diálogo de Android con [concedido]. */
    private fun activarYContestar(concedido: Boolean) {
        // Pressing "activate" must request exactly `POST_NOTIFICATIONS`, as the shadow activity
        // records.
        regla.en(texto(R.string.ajustes_avisos_activar)).performClick()
        val pedido = shadowOf(regla.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), pedido.requestedPermissions.toList())
        // Granting on the shadow application makes later permission checks agree with the answer
        // given.
        if (concedido) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val resultado = if (concedido) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Feeds the chosen result back on the UI thread, as Android would after the dialog closes.
        regla.runOnUiThread { regla.activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, intArrayOf(resultado)) }
    }

    @Test
    fun alConcederElPermisoSeRegistraElTokenYSeEncienden() {
        regla.abrirAjustes()
        // The card starts switched off.
        regla.en(texto(R.string.ajustes_avisos_apagados))
        activarYContestar(true)
        regla.esperar(texto(R.string.ajustes_avisos_activados))
        regla.en(texto(R.string.ajustes_avisos_encendidos))
        // After granting, the server holds exactly one token: the one the Firebase shadow returns.
        assertEquals(listOf(ShadowFirebaseMessaging.token()), tokens())
    }

    @Test
    fun alNegarElPermisoElBotonAbreLosAjustesDeAndroid() {
        regla.abrirAjustes()
        activarYContestar(false)
        // A denied permission shows the blocked state, and its button opens Android's per-app
        // notification settings.
        regla.en(texto(R.string.ajustes_avisos_bloqueados))
        regla.en(texto(R.string.ajustes_avisos_abrir_ajustes)).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(regla.activity).nextStartedActivity.action)
        // No token reaches the server when permission is denied.
        assertTrue(tokens().isEmpty())
    }

    @Test
    fun encendidosSeRenuevanAlEntrarYSeDesactivan() {
        // Permission is already granted before the screen opens, so just entering Ajustes
        // registers the token.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        regla.abrirAjustes()
        regla.hasta { tokens() == listOf(ShadowFirebaseMessaging.token()) }
        regla.en(texto(R.string.ajustes_avisos_desactivar)).performClick()
        regla.esperar(texto(R.string.ajustes_avisos_desactivados))
        regla.en(texto(R.string.ajustes_avisos_apagados))
    }

    @Test
    fun sinPlayServicesNoHayTarjeta() {
        // `faltar` makes Play services unavailable on the shadow.
        ShadowGoogleApiAvailability.faltar()
        regla.abrirAjustes()
        // Waiting for the logout button proves Ajustes has rendered before the card's absence is
        // checked.
        regla.en(texto(R.string.admin_cerrar_sesion))
        assertFalse(regla.hay(texto(R.string.ajustes_avisos)))
    }
}

/** Tocar el aviso de un número abre la bandeja en ese número y quita el aviso. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class AvisoTocadoTest {
    @get:Rule(order = 0) val efectos = EfectosEnMain()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val regla = createEmptyComposeRule(efectos.despachador)
    private val servidor = ServidorFalso.arrancar()
    private val contexto = ApplicationProvider.getApplicationContext<Context>()
    private val avisos = contexto.getSystemService(NotificationManager::class.java)!!

    @After fun parar() = servidor.parar()

    /**
     * Launches `MainActivity` with the number id in the extra; the returned scenario is closed by
     * `use`.
     */
    private fun tocarAviso(numero: String) = ActivityScenario.launch<MainActivity>(
        Intent(contexto, MainActivity::class.java).putExtra("com.fenlelia.jump2bot.extra.NUMERO", numero),
    )

    @Test
    fun abreLaBandejaEnEseNumeroYQuitaElAviso() {
        val uno = servidor.crearNumero("+34600000001", "Uno")
        val dos = servidor.crearNumero("+34600000002", "Dos")
        servidor.anadirSms(uno, "Banco", "Mensaje del uno")
        servidor.anadirSms(dos, "Tienda", "Mensaje del dos")
        // Posts a notification tagged with number two's id, with id 0, on the "sms" channel.
        avisos.notify(dos, 0, Notification.Builder(contexto, "sms").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        // Sin sesión no pasa nada: la app empieza en Inicio y el aviso sigue.
        tocarAviso(dos).use {
            // Without a session the app opens on Inicio, and the notification is still posted.
            regla.esperar(texto(R.string.home_cta_receptor))
            assertEquals(1, avisos.activeNotifications.size)
            regla.entrar("admin", "admin-jump2bot")
            // After logging in, the inbox shows number one's message.
            regla.esperar("Mensaje del uno")
        }
        // Tapping again with a session open shows number two's message, hides number one's, and
        // removes the notification.
        tocarAviso(dos).use {
            regla.esperar("Mensaje del dos")
            regla.hasta { !regla.hay("Mensaje del uno") }
            assertEquals(0, avisos.activeNotifications.size)
        }
    }
}
