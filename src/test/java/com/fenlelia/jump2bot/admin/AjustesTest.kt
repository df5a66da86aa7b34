package com.fenlelia.jump2bot.admin

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlelia.jump2bot.MainActivity
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.EfectosEnMain
import com.fenlelia.jump2bot.bandeja.hasta
import com.fenlelia.jump2bot.comun.ClienteHttp
import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import com.fenlelia.jump2bot.comun.logica.enlacePrivacidad
import com.fenlelia.jump2bot.stubs.ServidorFalso
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

internal fun texto(id: Int, vararg args: Any): String = ApplicationProvider.getApplicationContext<Context>().getString(id, *args)

internal fun ComposeTestRule.hay(t: String) = onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()

internal fun ComposeTestRule.esperar(t: String) = hasta { hay(t) }

internal fun ComposeTestRule.pulsar(t: String) = onNode(hasText(t) and hasClickAction()).performClick()

/** Lleva la lista de Ajustes hasta el texto [t] y lo devuelve (el último, si hay varios). */
internal fun ComposeTestRule.en(t: String) =
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(t)).let { onAllNodesWithText(t).onLast() }

/** Entra como lo haría alguien: (Inicio →) usuario y contraseña (y código si se pide); deja la huella para luego. */
internal fun ComposeTestRule.entrar(usuario: String, clave: String, codigo: (() -> String)? = null) {
    if (hay(texto(R.string.home_cta_receptor))) pulsar(texto(R.string.home_cta))
    onNodeWithText(texto(R.string.entrar_usuario)).performTextReplacement(usuario)
    onNodeWithText(texto(R.string.entrar_contrasena)).performTextReplacement(clave)
    pulsar(texto(R.string.entrar_boton))
    if (codigo != null) {
        esperar(texto(R.string.entrar_codigo))
        onNodeWithText(texto(R.string.entrar_codigo)).performTextInput(codigo())
        pulsar(texto(R.string.entrar_boton))
    }
    esperar(texto(R.string.menu_mensajes))
    if (hay(texto(R.string.huella_activar_no))) pulsar(texto(R.string.huella_activar_no))
}

/** Abre una pestaña de la barra (sin coordenadas: la barra cambia al saberse el rol). */
internal fun ComposeTestRule.pestana(id: Int) = onNodeWithText(texto(id)).performSemanticsAction(SemanticsActions.OnClick)

/** Entra y abre la pestaña Ajustes con la cuenta ya cargada. */
internal fun ComposeTestRule.abrirAjustes(usuario: String = "admin", clave: String = "admin-jump2bot") {
    entrar(usuario, clave)
    pestana(R.string.menu_ajustes)
    esperar(texto(R.string.ajustes_cuenta))
}

/** Los ajustes de la cuenta propia, contra el servidor falso. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1600dp")
class AjustesTest {
    @get:Rule(order = 0) val efectos = EfectosEnMain()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val regla = createAndroidComposeRule<MainActivity>(efectos.despachador)
    private val servidor = ServidorFalso.arrancar()

    @After fun parar() = servidor.parar()

    @Test
    fun pestanasPorRolPrivacidadYSalir() {
        servidor.crearUsuario("maria", "maria-clave-1")
        regla.abrirAjustes()
        listOf(R.string.menu_mensajes, R.string.menu_numeros, R.string.menu_usuarios).forEach { assertTrue(regla.hay(texto(it))) }
        regla.en(texto(R.string.admin_privacidad)).performClick()
        val web = shadowOf(regla.activity).nextStartedActivity
        val idioma = regla.activity.resources.configuration.locales[0].language
        assertEquals(Intent.ACTION_VIEW to enlacePrivacidad(idioma), web.action to web.dataString)
        regla.runOnUiThread { regla.activity.onBackPressedDispatcher.onBackPressed() }
        regla.waitForIdle()
        assertFalse(regla.hay(texto(R.string.ajustes_cuenta)))
        regla.pestana(R.string.menu_ajustes)
        regla.en(texto(R.string.admin_cerrar_sesion)).performClick()
        regla.esperar(texto(R.string.entrar_usuario))
        regla.entrar("maria", "maria-clave-1")
        assertTrue(regla.hay(texto(R.string.menu_ajustes)) && !regla.hay(texto(R.string.menu_numeros)) && !regla.hay(texto(R.string.menu_usuarios)))
    }

    @Test
    fun miCuentaGuardaCorreoYContrasenaConLaActual() {
        regla.abrirAjustes()
        regla.onNodeWithText("admin@jump2bot.example").performTextReplacement("ana@jump2bot.example")
        regla.en(texto(R.string.admin_guardar)).performClick()
        regla.esperar(texto(R.string.admin_error_falta_actual))
        regla.en(texto(R.string.ajustes_contrasena_actual)).performTextInput("mala-clave")
        regla.en(texto(R.string.admin_guardar)).performClick()
        regla.esperar(texto(R.string.admin_error_actual_incorrecta))
        regla.en(texto(R.string.ajustes_contrasena_actual)).performTextReplacement("admin-jump2bot")
        regla.en(texto(R.string.usuarios_contrasena_nueva)).performTextInput("nueva-clave-1")
        regla.en(texto(R.string.admin_guardar)).performClick()
        regla.esperar(texto(R.string.admin_guardado))
        regla.en(texto(R.string.admin_cerrar_sesion)).performClick()
        regla.esperar(texto(R.string.entrar_usuario))
        regla.abrirAjustes("ana@jump2bot.example", "nueva-clave-1")
        regla.onNodeWithText("ana@jump2bot.example").assertExists()
    }

    @Test
    fun dosPasosSeActivaPideCodigoAlEntrarYSeQuita() {
        regla.abrirAjustes()
        regla.en(texto(R.string.admin_activar)).performClick()
        regla.esperar(texto(R.string.ajustes_o_escribe))
        regla.onNodeWithContentDescription(texto(R.string.ajustes_dos_pasos_qr)).assertExists()
        val secreto = regla.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
            .first { Regex("[A-Z2-7]{32}").matches(it) }
        shadowOf(regla.activity.application).checkActivities(true)
        regla.en(texto(R.string.ajustes_dos_pasos_app)).performClick()
        regla.en(texto(R.string.ajustes_sin_app)).assertExists()
        regla.en(texto(R.string.ajustes_codigo)).performTextInput("000000")
        regla.en(texto(R.string.ajustes_contrasena_actual)).performTextInput("admin-jump2bot")
        regla.en(texto(R.string.admin_activar)).performClick()
        regla.esperar(texto(R.string.admin_error_codigo_dos_pasos))
        regla.en(texto(R.string.ajustes_codigo)).performTextReplacement(ServidorFalso.codigoTotp(secreto))
        regla.en(texto(R.string.admin_activar)).performClick()
        regla.esperar(texto(R.string.ajustes_recuperacion))
        regla.en(texto(R.string.ajustes_recuperacion_guardado)).performClick()
        regla.esperar(texto(R.string.ajustes_dos_pasos_activa))
        regla.en(texto(R.string.admin_cerrar_sesion)).performClick()
        regla.esperar(texto(R.string.entrar_usuario))
        regla.entrar("admin", "admin-jump2bot") { ServidorFalso.codigoTotp(secreto) }
        regla.pestana(R.string.menu_ajustes)
        regla.esperar(texto(R.string.ajustes_cuenta))
        regla.en(texto(R.string.usuarios_quitar)).performClick()
        regla.en(texto(R.string.ajustes_contrasena_actual)).performTextInput("admin-jump2bot")
        regla.en(texto(R.string.usuarios_quitar)).performClick()
        regla.esperar(texto(R.string.ajustes_dos_pasos_quitada))
        regla.en(texto(R.string.admin_cerrar_sesion)).performClick()
        regla.esperar(texto(R.string.entrar_usuario))
        regla.entrar("admin", "admin-jump2bot")
    }

    @Test
    fun cerrarLasOtrasSesionesPreguntaAntes() {
        val http = ClienteHttp()
        val login = http.pedir("POST", "/auth/login", null, """{"username":"admin","password":"admin-jump2bot"}""")
        val otro = Regex("\"token\"\\s*:\\s*\"([^\"]+)\"").find((login as RespuestaHttp.Http).cuerpo)!!.groupValues[1]
        regla.abrirAjustes()
        val cerrar = texto(R.string.ajustes_cerrar_otras)
        regla.en(cerrar).performClick()
        regla.en(texto(R.string.admin_no)).performClick()
        assertEquals(200, (http.pedir("GET", "/auth/me", otro, null) as RespuestaHttp.Http).codigo)
        regla.en(cerrar).performClick()
        regla.en(texto(R.string.admin_seguro, cerrar)).assertExists()
        regla.en(texto(R.string.admin_si_quitar)).performClick()
        regla.esperar(texto(R.string.ajustes_otras_cerradas))
        assertEquals(401, (http.pedir("GET", "/auth/me", otro, null) as RespuestaHttp.Http).codigo)
        regla.onNodeWithText(texto(R.string.menu_numeros)).assertExists()
    }
}
