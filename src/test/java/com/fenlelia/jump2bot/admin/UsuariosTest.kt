/*
 * Drives the users tab of `MainActivity` under Robolectric against a `ServidorFalso` started per
 * test instance. Every test first logs in as the seeded admin through `abrirUsuarios`. It then
 * drives the UI with the `t`/`esperar`/`tocar`/`escribir` helpers, and checks results by calling
 * the server over HTTP with `pedir`, `login` and `token` as another phone would. The server's own
 * helpers seed users, numbers and two-step secrets, and `correos` shows which emails were sent.
 */
package com.fenlelia.jump2bot.admin

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlelia.jump2bot.MainActivity
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.EfectosEnMain
import com.fenlelia.jump2bot.bandeja.hasta
import com.fenlelia.jump2bot.stubs.ServidorFalso
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** La pestaña de usuarios de un admin, contra el servidor de pruebas. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h3000dp")
class UsuariosTest {
    // Antes que la actividad: la app toma la dirección del servidor al crear sus clientes.
    private val servidor = ServidorFalso.arrancar()
    /**
     * Order 0 makes this the outer rule, so it is applied before the compose rule that takes its
     * `despachador`.
     */
    @get:Rule(order = 0) val efectos = EfectosEnMain()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val regla = createAndroidComposeRule<MainActivity>(efectos.despachador)

    /**
     * Stops this instance's server after every test, so seeded users do not carry over.
     */
    @After fun parar() = servidor.parar()

    private fun t(id: Int, vararg a: Any) = regla.activity.getString(id, *a)
    private fun hay(m: SemanticsMatcher) = regla.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun esperar(m: SemanticsMatcher) = regla.hasta { hay(m) }
    private fun esperar(id: Int, vararg a: Any) = esperar(hasText(t(id, *a)))
    /**
     * Restricts the match to clickable nodes and clicks the first; the id overload below looks the
     * resource text up first.
     */
    private fun tocar(m: SemanticsMatcher) = regla.onAllNodes(m and hasClickAction()).onFirst().performClick()
    private fun tocar(id: Int) = tocar(hasText(t(id)))
    /**
     * `onNodeWithText` demands exactly one node with that label, and replacement overwrites any
     * earlier text in the field.
     */
    private fun escribir(id: Int, texto: String) = regla.onNodeWithText(t(id)).performTextReplacement(texto)

    /** Entra como el admin sembrado y abre la pestaña; espera a ver su tarjeta. */
    private fun abrirUsuarios() {
        tocar(R.string.home_cta)
        // `performTextInput` appends, which is fine because the login fields start empty.
        regla.onNodeWithText(t(R.string.entrar_usuario)).performTextInput("admin")
        regla.onNodeWithText(t(R.string.entrar_contrasena)).performTextInput("admin-jump2bot")
        tocar(R.string.entrar_boton)
        esperar(R.string.menu_usuarios)
        if (hay(hasText(t(R.string.huella_activar_no)))) tocar(R.string.huella_activar_no)
        tocar(R.string.menu_usuarios)
        // "Ana Admin" is the seeded admin's card; seeing it means the list has loaded.
        esperar(hasText("Ana Admin"))
    }

    /** Pide al servidor por HTTP, como otro móvil: devuelve el código y el cuerpo. */
    private fun pedir(metodo: String, ruta: String, cuerpo: String? = null, token: String? = null): Pair<Int, String> {
        val http = URL(System.getProperty("jump2bot.api") + ruta).openConnection() as HttpURLConnection
        http.requestMethod = metodo
        // Adds a bearer header only when a token is given.
        token?.let { http.setRequestProperty("Authorization", "Bearer $it") }
        if (cuerpo != null) {
            http.doOutput = true
            http.outputStream.use { it.write(cuerpo.toByteArray()) }
        }
        // Codes below 400 are read from the input stream and the rest from the error stream, which
        // may be null, so the text falls back to empty.
        val texto = (if (http.responseCode < 400) http.inputStream else http.errorStream)?.use { it.readBytes().decodeToString() }
        return http.responseCode to texto.orEmpty()
    }

    private fun login(usuario: String, clave: String, codigo: String = "") =
        pedir("POST", "/auth/login", """{"username":"$usuario","password":"$clave","codigo":"$codigo"}""")

    /**
     * Pulls the value after "token" out of the login response; `!!` makes the test fail if login
     * returned no token.
     */
    private fun token(usuario: String, clave: String, codigo: String = "") =
        Regex("\"token\":\"([^\"]+)\"").find(login(usuario, clave, codigo).second)!!.groupValues[1]

    /**
     * Fills the new-user form and picks the password mode by the resource of its option.
     */
    private fun rellenar(nombre: String, apellido: String, correo: String, forma: Int) {
        escribir(R.string.usuarios_nombre, nombre)
        escribir(R.string.usuarios_apellido, apellido)
        escribir(R.string.usuarios_correo, correo)
        tocar(forma)
    }

    @Test
    fun crearConCadaFormaYSusErrores() {
        abrirUsuarios()
        tocar(R.string.usuarios_nuevo)
        tocar(R.string.admin_crear)
        // Creating with an empty form shows the empty-fields error.
        esperar(R.string.admin_error_campos_vacios)

        rellenar("Bea", "Gil", "bea@jump2bot.example", R.string.usuarios_forma_generar)
        tocar(R.string.admin_crear)
        esperar(hasText("Bea Gil"))
        regla.onNodeWithText(t(R.string.usuarios_creado)).assertExists()
        // The prefix is the generated-password message formatted with an empty argument; removing
        // it leaves just the password shown on screen.
        val prefijo = t(R.string.usuarios_contrasena_generada, "")
        val generada = regla.onNode(hasText(prefijo, substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text.removePrefix(prefijo)
        // The new account logs in as "bea" with the displayed password.
        assertEquals(200, login("bea", generada).first)

        rellenar("Carla", "Ruiz", "carla@jump2bot.example", R.string.usuarios_forma_manual)
        escribir(R.string.usuarios_contrasena_nueva, "corta")
        tocar(R.string.admin_crear)
        // "corta" is rejected in manual mode, and the longer password is then accepted.
        esperar(R.string.admin_error_contrasena_corta)
        escribir(R.string.usuarios_contrasena_nueva, "clave-de-carla")
        tocar(R.string.admin_crear)
        esperar(hasText("Carla Ruiz"))
        assertEquals(200, login("carla", "clave-de-carla").first)

        rellenar("Dani", "Sol", "dani@jump2bot.example", R.string.usuarios_forma_correo)
        tocar(R.string.admin_crear)
        esperar(R.string.usuarios_enviada_por_correo)
        rellenar("Eva", "Mar", "eva@jump2bot.example", R.string.usuarios_forma_enlace)
        tocar(R.string.admin_crear)
        esperar(R.string.usuarios_enviado_enlace)
        // Only the email and link modes send mail, one each, in creation order.
        assertEquals(listOf("dani@jump2bot.example", "eva@jump2bot.example"), servidor.correos().map { it.first })

        rellenar("Bea", "Otra", "bea@jump2bot.example", R.string.usuarios_forma_generar)
        tocar(R.string.admin_crear)
        // Reusing Bea's email is refused as already taken.
        esperar(R.string.admin_error_correo_ocupado)
    }

    @Test
    fun editarDatosRolContrasenaYNumeros() {
        val ventas = servidor.crearNumero("+34600111222", "Ventas")
        val soporte = servidor.crearNumero("+34600333444", "Soporte")
        // Mario starts with Ventas only.
        servidor.asignar(servidor.crearUsuario("mario", "clave-de-mario", nombre = "Mario", apellido = "Paz"), listOf(ventas))
        abrirUsuarios()
        tocar(hasText("Mario Paz"))
        escribir(R.string.usuarios_nombre, "Mariano")
        escribir(R.string.usuarios_correo, "mariano@jump2bot.example")
        escribir(R.string.usuarios_contrasena_nueva, "otra-clave-1")
        // Tapping each number toggles it, so Ventas is removed and Soporte added.
        tocar(hasText("Ventas", substring = true))
        tocar(hasText("Soporte", substring = true))
        tocar(R.string.admin_guardar)
        esperar(R.string.admin_guardado)
        // Logging in with the new email and password proves both were saved.
        val sesion = token("mariano@jump2bot.example", "otra-clave-1")
        val visibles = pedir("GET", "/sms/numbers", token = sesion).second
        // The ids are checked in the raw response body, which is also the failure message.
        assertTrue(visibles, soporte in visibles && ventas !in visibles)

        tocar(R.string.usuarios_rol_admin)
        tocar(R.string.admin_guardar)
        esperar(R.string.admin_guardado)
        tocar(R.string.usuarios_volver)
        esperar(hasText("Mariano Paz"))
        // The card shows the new name while the username stays "mario", now with the admin role.
        esperar(R.string.usuarios_usuario_y_rol, "mario", t(R.string.usuarios_rol_admin))
    }

    @Test
    fun eliminarPreguntaYReactivarDevuelve() {
        servidor.crearUsuario("lola", "clave-de-lola", nombre = "Lola", apellido = "Sanz")
        abrirUsuarios()
        tocar(hasText("Lola Sanz"))
        tocar(R.string.usuarios_eliminar)
        regla.onNodeWithText(t(R.string.admin_seguro, t(R.string.usuarios_eliminar))).assertExists()
        tocar(R.string.admin_si_quitar)
        esperar(R.string.usuarios_eliminados)
        // A deleted user can no longer log in (400).
        assertEquals(400, login("lola", "clave-de-lola").first)

        tocar(R.string.usuarios_reactivar)
        // Waits until the deleted-users section is gone, after which Lola can log in again.
        regla.hasta { !hay(hasText(t(R.string.usuarios_eliminados))) }
        assertEquals(200, login("lola", "clave-de-lola").first)

        tocar(hasText("Ana Admin"))
        tocar(R.string.usuarios_eliminar)
        tocar(R.string.admin_si_quitar)
        // Deleting the only admin is refused by the server with the last-admin error.
        esperar(R.string.admin_error_ultimo_admin)
    }

    @Test
    fun cerrarSesionesYQuitarDosPasos() {
        val luis = servidor.crearUsuario("luis", "clave-de-luis", nombre = "Luis", apellido = "Mora")
        val secreto = servidor.activarDosPasos(luis)
        // With two-step on, logging in needs a current TOTP code, and without one it fails with
        // 400.
        val sesion = token("luis", "clave-de-luis", ServidorFalso.codigoTotp(secreto))
        assertEquals(400, login("luis", "clave-de-luis").first)
        abrirUsuarios()
        tocar(hasText("Luis Mora"))

        tocar(R.string.usuarios_cerrar_sesiones)
        tocar(R.string.admin_si_quitar)
        esperar(R.string.usuarios_sesiones_cerradas)
        // After closing sessions the earlier token is rejected with 401.
        assertEquals(401, pedir("GET", "/auth/me", token = sesion).first)

        tocar(R.string.usuarios_quitar_dos_pasos)
        tocar(R.string.admin_si_quitar)
        esperar(R.string.usuarios_dos_pasos_quitada)
        // Once two-step is removed, a password alone is enough again.
        assertEquals(200, login("luis", "clave-de-luis").first)
    }
}
