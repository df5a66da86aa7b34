/*
 * Drives the receiver side of the app under Robolectric with two active SIMs, subscription ids 11
 * and 12. Permission dialogs and system settings are answered through activity shadows, SMS arrive
 * through TelefonoSms, and pairing codes are requested from the fake server as the admin. Tests
 * run from the first-run consent screen through pairing by typed code or QR, the test-message
 * step, and line actions such as unpairing and removal. The last test covers the queue that
 * uploads received SMS and retries while the server is down. Stored lines and queues are read back
 * from Boveda to check what the device kept.
 */
package com.fenlelia.jump2bot.receptor

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.PowerManager
import android.provider.Settings
import android.telephony.SubscriptionManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.admin.logica.CodigoVinculacion
import com.fenlelia.jump2bot.bandeja.ConServidor
import com.fenlelia.jump2bot.comun.ClienteHttp
import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import com.fenlelia.jump2bot.comun.logica.enlacePrivacidad
import com.fenlelia.jump2bot.comun.logica.leerJson
import com.fenlelia.jump2bot.receptor.datos.ApiReceptor
import com.fenlelia.jump2bot.receptor.datos.Boveda
import com.fenlelia.jump2bot.receptor.logica.Linea
import com.fenlelia.jump2bot.receptor.logica.PeticionVincular
import com.fenlelia.jump2bot.receptor.logica.ResultadoVinculacion
import com.fenlelia.jump2bot.receptor.ui.Telefono
import com.fenlelia.jump2bot.stubs.ShadowGmsBarcodeScanning
import com.fenlelia.jump2bot.stubs.TelefonoSms
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import com.fenlelia.jump2bot.receptor.R as RR

/** El receptor, con dos SIM, contra el servidor de stubs/. */
@RunWith(AndroidJUnit4::class)
class ReceptorTest : ConServidor() {
    private val boveda get() = Boveda(ctx)

    /**
     * Runs before each test so the subscription service reports both SIMs.
     */
    @Before fun dosSims() {
        fun sim(id: Int, ranura: Int, nombre: String) = SubscriptionInfoBuilder.newBuilder()
            .setId(id).setSimSlotIndex(ranura).setDisplayName(nombre).buildSubscriptionInfo()
        shadowOf(ctx.getSystemService(SubscriptionManager::class.java))
            .setActiveSubscriptionInfoList(listOf(sim(11, 0, "Uno"), sim(12, 1, "Dos")))
    }

    /**
     * Grants the given permissions to the app so later checks pass; by default it grants all of
     * Telefono.PERMISOS.
     */
    private fun permitir(vararg p: String = Telefono.PERMISOS) = shadowOf(ctx as android.app.Application).grantPermissions(*p)
    private fun no(texto: String) = esperar { !hay(texto) }
    private fun no(id: Int) = no(t(id))
    /**
     * Waits for idle before and after, so the action runs on the one resumed activity and its
     * effects are composed. single() fails if none or several activities are resumed.
     */
    private fun conActividad(hacer: (ShadowActivity, Activity) -> Unit) {
        regla.waitForIdle()
        val actividad = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single()
        hacer(shadowOf(actividad), actividad)
        regla.waitForIdle()
    }

    /** Contesta al diálogo de permisos del sistema. */
    private fun contestarPermisos(concedidos: Boolean) = conActividad { sombra, actividad ->
        val pedido = sombra.lastRequestedPermission
        // When accepting, permissions are granted before the callback, so the app sees them as
        // held while it handles the result.
        if (concedidos) permitir()
        val resultado = if (concedidos) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same result.
        actividad.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, IntArray(pedido.requestedPermissions.size) { resultado })
    }

    /** Vuelve de los ajustes del sistema abiertos con [accion]. */
    private fun volverDeAjustes(accion: String) = conActividad { sombra, _ ->
        val abierta = sombra.nextStartedActivityForResult
        // Checks that the expected settings screen was opened, then returns a cancelled result to
        // the app.
        assertEquals(accion, abierta.intent.action)
        sombra.receiveResult(abierta.intent, Activity.RESULT_CANCELED, null)
    }

    /**
     * Replaces the whole text of the code field, so a retry does not add to the previous code.
     */
    private fun escribirCodigo(codigo: String) =
        regla.onNode(hasSetTextAction() and hasText(t(RR.string.receptor_codigo))).performTextReplacement(codigo)

    /**
     * Clicks only the button inside the dialog, because the same label also appears on the screen
     * behind it.
     */
    private fun confirmar(id: Int) = pulsar(hasText(t(id)) and hasAnyAncestor(isDialog()))

    /** Un código de vinculación del número, pedido por el admin. */
    private fun codigoDe(numeroId: String): CodigoVinculacion {
        // Requests a fresh code from the server as the admin, through a separate session.
        val pedido = ClienteHttp().pedir("POST", "/org/numbers/$numeroId/pairing-code", tokenAdmin(), null)
        return leerJson<CodigoVinculacion>((pedido as RespuestaHttp.Http).cuerpo)!!
    }

    /** El admin desvincula el teléfono del número. */
    private fun revocar(dispositivo: String) {
        ClienteHttp().pedir("POST", "/org/devices/$dispositivo/revoke", tokenAdmin(), null)
    }

    /** Una línea ya vinculada en la SIM 11 antes de abrir la app. */
    private fun lineaVinculada(numeroId: String): Linea = runBlocking {
        // Pairs through the API directly, without the UI, then stores the line in Boveda bound to
        // subscription 11.
        val r = (ApiReceptor().vincular(PeticionVincular(codigoDe(numeroId).code, "m", "1", 0)) as ResultadoVinculacion.Vinculado).respuesta
        Linea(r.deviceId, r.token, r.phoneNumber.e164, r.phoneNumber.label, 0, 11).also { boveda.guardarLineas(listOf(it)) }
    }

    /** Del inicio a la pantalla de vincular, con los permisos concedidos. */
    private fun hastaVincular() {
        abrir()
        pulsar(R.string.home_cta_receptor)
        pulsar(RR.string.permisos_aceptar)
        contestarPermisos(true)
        ver(RR.string.receptor_vincular_ayuda)
    }

    @Test
    fun primeraVezPresentacionPermisosYAjustes() {
        abrir()
        pulsar(R.string.home_cta_receptor)
        listOf(RR.string.receptor_presentacion, RR.string.receptor_consentimiento_que, RR.string.receptor_consentimiento_adonde,
            RR.string.receptor_consentimiento_quien, RR.string.receptor_consentimiento_cuanto).forEach { ver(it) }
        pulsar(RR.string.acerca_de_ver_completa)
        // The privacy link opened must match enlacePrivacidad for the default language.
        assertEquals(enlacePrivacidad(Locale.getDefault().language), shadowOf(ctx as android.app.Application).nextStartedActivity.dataString)
        pulsar(RR.string.permisos_rechazar)
        ver(R.string.home_cta_receptor)

        pulsar(R.string.home_cta_receptor)
        pulsar(RR.string.permisos_aceptar)
        // Denial shows the missing-permissions notice. Permissions are granted while settings is
        // open, so returning from it lands on pairing.
        contestarPermisos(false)
        ver(RR.string.receptor_faltan_permisos)
        pulsar(RR.string.receptor_faltan_permisos_ajustes)
        permitir()
        volverDeAjustes(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        ver(RR.string.receptor_vincular_ayuda)
        // The SIM in slot 1, named Dos, is labelled with 2, one more than its slot index.
        ver(t(RR.string.receptor_sim, 2, "Dos"))
    }

    @Test
    fun vincularConCodigoOQrYSusErrores() {
        val ventas = servidor.crearNumero("+34910000001", "Ventas")
        val soporte = servidor.crearNumero("+34910000002", "Soporte")
        hastaVincular()
        pulsar(hasText(t(RR.string.receptor_sim, 2, "Dos")))
        escribirCodigo("abc")
        pulsar(RR.string.receptor_vincular)
        ver(RR.string.receptor_error_mal_escrito)
        pulsar(RR.string.receptor_vincular_escanear)
        // With no QR given to the scanner shadow yet, scanning shows the scanner error.
        ver(RR.string.receptor_error_escaner)
        val codigo = codigoDe(ventas).code
        // The real code, lowercased and split into hyphenated groups of four, must still be
        // accepted.
        escribirCodigo(codigo.lowercase().chunked(4).joinToString("-"))
        // With the server down the no-connection error shows, and the typed code stays in place
        // for the retry.
        servidor.caido = true
        pulsar(RR.string.receptor_vincular)
        ver(RR.string.receptor_error_sin_conexion)
        servidor.caido = false
        pulsar(RR.string.receptor_vincular)
        ver(t(RR.string.receptor_prueba_ayuda, "+34910000001"))
        // The line is bound to the chosen SIM, id 12, and to the device id the server recorded.
        assertEquals(12, boveda.lineas().single().subscriptionId)
        assertEquals(boveda.lineas().single().deviceId, servidor.dispositivoDe(ventas))

        pulsar(RR.string.receptor_prueba_cerrar)
        pulsar(RR.string.receptor_vincular_otra)
        ShadowGmsBarcodeScanning.mostrarQr(codigoDe(soporte).qr)
        pulsar(RR.string.receptor_vincular_escanear)
        ver(t(RR.string.receptor_prueba_ayuda, "+34910000002"))
        // A new line is appended after the ones already stored.
        assertEquals(listOf(12, 11), boveda.lineas().map { it.subscriptionId })

        pulsar(RR.string.receptor_prueba_cerrar)
        pulsar(RR.string.receptor_vincular_otra)
        // Five wrong codes each give codigo_invalido, and the sixth attempt gets the
        // too-many-attempts error.
        repeat(5) {
            escribirCodigo("ZZZZZZZ$it")
            pulsar(RR.string.receptor_vincular)
            ver(RR.string.receptor_error_codigo_invalido)
        }
        escribirCodigo("ZZZZZZZZ")
        pulsar(RR.string.receptor_vincular)
        ver(RR.string.receptor_error_demasiados_intentos)
    }

    @Test
    fun pruebaEsperaOfreceAyudaYConfirma() {
        val ventas = servidor.crearNumero("+34910000001", "Ventas")
        hastaVincular()
        escribirCodigo(codigoDe(ventas).code)
        pulsar(RR.string.receptor_vincular)
        ver(RR.string.receptor_prueba_esperando)
        assertFalse(hay(t(RR.string.receptor_prueba_sin_llegar)))
        // Advancing the system clock by 61 seconds reveals the not-arrived help, which was absent
        // while waiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        ver(RR.string.receptor_prueba_sin_llegar)
        pulsar(RR.string.receptor_prueba_ajustes)
        volverDeAjustes(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        TelefonoSms.entregar(11, "+34600111222", "Prueba")
        ver(RR.string.receptor_prueba_confirmada)
        // The SMS delivered on SIM 11 must reach the server under the Ventas number.
        assertEquals("Prueba", servidor.mensajes(ventas).single().body)
        pulsar(RR.string.receptor_prueba_listo)
        ver(RR.string.receptor_estado_titulo)
    }

    @Test
    fun estadoDeLasLineasYSusAcciones() {
        // Only two permissions are granted up front, so the read-SMS notice still shows.
        permitir(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE)
        val ventas = servidor.crearNumero("+34910000001", "Ventas")
        lineaVinculada(ventas)
        // With the server down, the delivered SMS stays in the queue and shows as one pending on
        // opening.
        servidor.caido = true
        TelefonoSms.entregar(11, "+34600111222", "Hola")
        abrir()
        ver(t(RR.string.receptor_pendientes, 1))
        assertFalse(hay(t(RR.string.receptor_ultimo_sms_ninguno)))
        ver(RR.string.receptor_leer_sms_aviso)
        pulsar(RR.string.receptor_leer_sms_permitir)
        contestarPermisos(true)
        no(RR.string.receptor_leer_sms_aviso)
        ver(RR.string.receptor_bateria_aviso)
        pulsar(RR.string.receptor_bateria_permitir)
        // Exempting the package from battery optimisation before returning makes the battery
        // notice go away.
        shadowOf(ctx.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(ctx.packageName, true)
        volverDeAjustes(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        no(RR.string.receptor_bateria_aviso)

        pulsar(RR.string.receptor_desvincular)
        // Unpairing warns that the one pending message will be lost.
        ver(t(RR.string.receptor_se_pierden, 1))
        servidor.caido = false
        confirmar(RR.string.receptor_desvincular)
        ver(RR.string.receptor_linea_desvinculada)
        // The server drops the device, while Boveda keeps the line, marked as not bound, until it
        // is removed.
        assertNull(servidor.dispositivoDe(ventas))
        assertFalse(boveda.lineas().single().vinculada)
        ver(RR.string.receptor_volver_a_vincular)
        pulsar(RR.string.receptor_quitar)
        ver(t(RR.string.receptor_quitar_pregunta, 1))
        confirmar(RR.string.receptor_quitar)
        no("+34910000001")
        assertTrue(boveda.lineas().isEmpty())

        pulsar(RR.string.receptor_vincular_otra)
        ver(RR.string.receptor_vincular_ayuda)
    }

    @Test
    fun smsLlegaEncolaYSubeConLatido() {
        permitir()
        val ventas = servidor.crearNumero("+34910000001", "Ventas")
        val linea = lineaVinculada(ventas)
        // This message sits in the system inbox before the app opens, so it can only be picked up
        // on opening.
        TelefonoSms.dejarEnBandeja(11, "+34600111222", "Llegó sin nadie escuchando")
        abrir()
        esperar { servidor.mensajes(ventas).size == 1 }
        val visto = servidor.ultimaConexion(linea.deviceId)!!

        TelefonoSms.entregar(11, "+34600111333", "Tu código es 4321")
        // SIM 12 has no line, so this message must not be uploaded.
        TelefonoSms.entregar(12, "+34600111444", "A la SIM sin línea")
        regla.waitForIdle()
        esperar { servidor.mensajes(ventas).size == 2 }
        assertEquals(listOf("Llegó sin nadie escuchando", "Tu código es 4321"), servidor.mensajes(ventas).map { it.body })
        // Both handled messages are remembered as seen in the line's queue.
        assertEquals(2, boveda.cola(linea.deviceId).vistos.size)
        ver(t(RR.string.receptor_pendientes, 0))
        assertFalse(hay(t(RR.string.receptor_ultimo_sms_ninguno)))

        servidor.caido = true
        TelefonoSms.entregar(11, "+34600111555", "Sin red")
        regla.waitForIdle()
        // repasarBandeja is called directly to run a pass now; with the server down the message
        // stays pending.
        runBlocking { repasarBandeja(ctx) }
        assertEquals(1, boveda.cola(linea.deviceId).pendientes.size)
        servidor.caido = false
        runBlocking { repasarBandeja(ctx) }
        assertEquals(0, boveda.cola(linea.deviceId).pendientes.size)
        assertEquals(3, servidor.mensajes(ventas).size)
        // The successful upload also moves the device's last-connection time forward.
        assertTrue(servidor.ultimaConexion(linea.deviceId)!! > visto)

        revocar(linea.deviceId)
        // After the revocation, a pass marks the line as unpaired. Later SMS on SIM 11 are neither
        // queued nor uploaded.
        runBlocking { repasarBandeja(ctx) }
        ver(RR.string.receptor_linea_desvinculada)
        TelefonoSms.entregar(11, "+34600111666", "Ya no")
        regla.waitForIdle()
        assertTrue(boveda.cola(linea.deviceId).pendientes.isEmpty())
        assertEquals(3, servidor.mensajes(ventas).size)
    }
}
