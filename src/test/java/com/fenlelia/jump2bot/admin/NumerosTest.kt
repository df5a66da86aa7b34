/*
 * Drives the numbers tab of `MainActivity` under Robolectric against a `ServidorFalso` that each
 * test instance starts and `parar` stops. Tests seed numbers or users on the server, then work the
 * Compose UI only through string resources: `t` turns an id into on-screen text, `esperar` waits
 * for a node, `tocar` clicks one and `escribir` types into a field. Each test must log in with
 * `entrar` (directly or through `abrirNumeros`) before it touches the tab. `vincularConCodigo`
 * reads the pairing code off the screen and posts it to `/device/link` the way the receiving phone
 * does, so the server records a device for the number.
 */
package com.fenlelia.jump2bot.admin

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlelia.jump2bot.MainActivity
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.EfectosEnMain
import com.fenlelia.jump2bot.bandeja.hasta
import com.fenlelia.jump2bot.stubs.ServidorFalso
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.time.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** La pestaña de números de un admin, contra el servidor de pruebas. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h3000dp")
class NumerosTest {
    // Antes que la actividad: la app toma la dirección del servidor al crear sus clientes.
    private val servidor = ServidorFalso.arrancar()
    /**
     * Order 0 makes this the outer rule, so it is applied before the compose rule (which takes its
     * `despachador`) and is torn down after it.
     */
    @get:Rule(order = 0) val efectos = EfectosEnMain()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val regla = createAndroidComposeRule<MainActivity>(efectos.despachador)

    /**
     * Each test instance starts its own server in a field, so stopping it here after every test
     * keeps one test's numbers and devices out of the next.
     */
    @After fun parar() = servidor.parar()

    /**
     * Formats the resource through the activity, so the text matches exactly what the screen
     * renders, including any format arguments.
     */
    private fun t(id: Int, vararg a: Any) = regla.activity.getString(id, *a)
    /**
     * Reports presence without asserting, so callers can branch on optional UI or assert absence;
     * it is true when at least one node matches.
     */
    private fun hay(m: SemanticsMatcher) = regla.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    /**
     * Hands the presence check to `hasta`, which keeps evaluating it while the UI and server work
     * proceed.
     */
    private fun esperar(m: SemanticsMatcher) = regla.hasta { hay(m) }
    private fun esperar(id: Int, vararg a: Any) = esperar(hasText(t(id, *a)))
    /**
     * Adding `hasClickAction` skips non-clickable nodes that show the same text, and `onFirst`
     * picks one when several clickable nodes match.
     */
    private fun tocar(id: Int) = regla.onAllNodes(hasText(t(id)) and hasClickAction()).onFirst().performClick()
    /**
     * `performTextReplacement` overwrites the whole field, which lets
     * `crearMuestraLosErroresYAnadeElNumero` rewrite the number between attempts; the field is
     * found by its visible label text.
     */
    private fun escribir(id: Int, texto: String) = regla.onAllNodesWithText(t(id)).onFirst().performTextReplacement(texto)

    /**
     * Defaults are the seeded admin credentials; `menu_ajustes` appearing is taken as the sign
     * that login finished.
     */
    private fun entrar(usuario: String = "admin", clave: String = "admin-jump2bot") {
        tocar(R.string.home_cta)
        escribir(R.string.entrar_usuario, usuario)
        escribir(R.string.entrar_contrasena, clave)
        tocar(R.string.entrar_boton)
        esperar(R.string.menu_ajustes)
        // The fingerprint offer may or may not appear after login; checking with `hay` first
        // declines it only when shown instead of failing when absent.
        if (hay(hasText(t(R.string.huella_activar_no)))) tocar(R.string.huella_activar_no)
    }

    /**
     * The numbers tab entry appears only after login, so it is awaited before the click; then
     * every label passed in must appear before the test goes on.
     */
    private fun abrirNumeros(vararg etiquetas: String) {
        entrar()
        esperar(R.string.menu_numeros)
        tocar(R.string.menu_numeros)
        etiquetas.forEach { esperar(hasText(it)) }
    }

    /** Pide el código en la tarjeta y lo usa como lo haría el receptor (POST /device/link). */
    private fun vincularConCodigo() {
        tocar(R.string.numeros_vincular)
        // Matches any node whose text is four characters, a dash and four more, drawn from A–Z and
        // 2–9, for example "ABCD-2345".
        val legible = SemanticsMatcher("código XXXX-XXXX") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { Regex("[A-Z2-9]{4}-[A-Z2-9]{4}").matches(it.text) } == true
        }
        esperar(legible)
        // Reads the first text of the matching node, which is the dashed code as displayed.
        val codigo = regla.onNode(legible).fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        // The server's base address comes from the `jump2bot.api` system property, the same one
        // the app uses.
        val http = URL(System.getProperty("jump2bot.api") + "/device/link").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.outputStream.use {
            // The dash is removed, so "ABCD-2345" is sent as "ABCD2345"; the model "Pixel 8" is
            // the text the tests later wait for in the list.
            it.write("""{"code":"${codigo.replace("-", "")}","model":"Pixel 8","app_version":"1","sim_slot":0}""".toByteArray())
        }
        // Reading `responseCode` sends the request; anything but 200 means the code was not
        // accepted.
        assertEquals(200, http.responseCode)
    }

    @Test
    fun listaConEstadoYCodigoConQrQueVinculaUnTelefono() {
        // The returned number id is kept to query the server's device for this number later.
        val ventas = servidor.crearNumero("+34600111222", "Ventas")
        servidor.crearNumero("+34600333444", "Soporte")
        abrirNumeros("Ventas", "Soporte")
        // Neither freshly created number has a phone yet, so both cards show the waiting state.
        assertEquals(2, regla.onAllNodesWithText(t(R.string.numeros_esperando)).fetchSemanticsNodes().size)
        vincularConCodigo()
        regla.onNodeWithContentDescription(t(R.string.numeros_vincula_qr)).assertExists()
        regla.onNodeWithText(t(R.string.numeros_vincula_caduca, ""), substring = true).assertExists()
        // Closing the pairing dialog brings the list back, which should now show the linked
        // phone's model.
        tocar(R.string.app_cerrar_emparejamiento)
        esperar(hasText("Pixel 8"))
        assertNotNull(servidor.dispositivoDe(ventas))
        // After linking, Ventas is active while Soporte still waits, so each state appears on
        // exactly one node.
        regla.onNodeWithText(t(R.string.numeros_activo)).assertExists()
        regla.onNodeWithText(t(R.string.numeros_esperando)).assertExists()
        regla.onNodeWithText(t(R.string.numeros_ultima_conexion, ""), substring = true).assertExists()
        assertEquals(false, hay(hasText(t(R.string.numeros_no_reporta))))
        // Cuatro horas sin saber del teléfono: al volver a la pestaña, el aviso.
        servidor.callarDesde(servidor.dispositivoDe(ventas)!!, Instant.now().minus(Duration.ofHours(4)))
        // Leaving for Ajustes and returning to Números makes the tab show the list again, now with
        // the phone's last contact four hours old.
        tocar(R.string.menu_ajustes)
        tocar(R.string.menu_numeros)
        esperar(R.string.numeros_no_reporta)
    }

    @Test
    fun desvincularPreguntaYQuitaElTelefono() {
        val ventas = servidor.crearNumero("+34600111222", "Ventas")
        abrirNumeros("Ventas")
        vincularConCodigo()
        tocar(R.string.app_cerrar_emparejamiento)
        esperar(hasText("Pixel 8"))
        tocar(R.string.numeros_desvincular)
        // The confirmation dialog names the action by formatting `admin_seguro` with the button's
        // own text.
        regla.onNodeWithText(t(R.string.admin_seguro, t(R.string.numeros_desvincular))).assertExists()
        tocar(R.string.admin_si_quitar)
        esperar(R.string.numeros_sin_telefono)
        // Once confirmed, the server no longer holds a device for Ventas.
        assertNull(servidor.dispositivoDe(ventas))
    }

    @Test
    fun crearMuestraLosErroresYAnadeElNumero() {
        servidor.crearNumero("+34600111222", "Ventas")
        abrirNumeros("Ventas")
        tocar(R.string.app_anadir_numero)
        // Submitting with both fields empty shows the empty-fields error before anything is sent.
        esperar(R.string.admin_error_campos_vacios)
        escribir(R.string.numeros_numero, "+34 600 111 222")
        escribir(R.string.numeros_etiqueta, "Cobros")
        tocar(R.string.app_anadir_numero)
        // "+34 600 111 222" is the already seeded "+34600111222" once its spaces are removed, so
        // the server refuses it as unavailable.
        esperar(R.string.admin_error_numero_no_disponible)
        escribir(R.string.numeros_numero, "+34 600 555 666")
        tocar(R.string.app_anadir_numero)
        esperar(R.string.numeros_creado)
        // The list shows the number in compact form without spaces, as the app normalises it
        // before sending.
        esperar(hasText("+34600555666"))
        regla.onNodeWithText("Cobros").assertExists()
    }

    @Test
    fun editarEtiquetaYColorSinCambiosNoPideNada() {
        servidor.crearNumero("+34600111222", "Ventas")
        abrirNumeros("Ventas")
        tocar(R.string.app_editar_etiqueta_y_color)
        // Con el servidor caído, guardar sin cambios solo puede salir bien si no se pide nada.
        servidor.caido = true
        tocar(R.string.app_guardar)
        // The saved message appears without any request, which is what proves an unchanged form
        // sends nothing.
        esperar(R.string.admin_guardado)
        servidor.caido = false
        tocar(R.string.app_editar_etiqueta_y_color)
        escribir(R.string.numeros_etiqueta, "Cobros")
        // Red is picked through its content description, since the colour swatch carries no text.
        regla.onNodeWithContentDescription(t(R.string.color_rojo)).performClick()
        tocar(R.string.app_guardar)
        esperar(R.string.admin_guardado)
        esperar(hasText("Cobros"))
        tocar(R.string.app_editar_etiqueta_y_color)
        // Reopening the editor after saving shows red still selected, so the colour reached the
        // server and came back.
        regla.onNodeWithContentDescription(t(R.string.color_rojo)).assertIsSelected()
    }

    @Test
    fun darDeBajaPreguntaYLoSacaDeLaLista() {
        servidor.crearNumero("+34600111222", "Ventas")
        servidor.crearNumero("+34600333444", "Soporte")
        abrirNumeros("Ventas", "Soporte")
        tocar(R.string.numeros_dar_de_baja)
        // Withdrawing a number first shows an explanatory help text in the confirmation.
        regla.onNodeWithText(t(R.string.numeros_baja_ayuda)).assertExists()
        tocar(R.string.admin_si_quitar)
        // Waits for Ventas to disappear rather than asserting at once, because the list refreshes
        // only after the server answers.
        regla.hasta { !hay(hasText("Ventas")) }
        regla.onNodeWithText("Soporte").assertExists()
    }

    @Test
    fun unMiembroNoVeLaPestana() {
        servidor.crearUsuario("marta", "clave-de-marta")
        entrar("marta", "clave-de-marta")
        tocar(R.string.menu_ajustes)
        // The member's own account line in Ajustes, username plus translated role, shows the
        // screen has loaded before absence is checked.
        esperar(R.string.usuarios_usuario_y_rol, "marta", t(R.string.usuarios_rol_usuario))
        // A member sees no numbers tab at all.
        assertEquals(false, hay(hasText(t(R.string.menu_numeros))))
    }
}
