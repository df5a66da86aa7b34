package com.fenlelia.jump2bot.bandeja

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.fenlelia.jump2bot.MainActivity
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.logica.RespuestaLogin
import com.fenlelia.jump2bot.comun.ClienteHttp
import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import com.fenlelia.jump2bot.comun.logica.leerJson
import com.fenlelia.jump2bot.stubs.ServidorFalso
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Espera a que se cumpla [cond], dejando correr el hilo principal y su reloj (el de la regla, que es el de
 * [EfectosEnMain]), como en el teléfono.
 */
fun ComposeTestRule.hasta(cond: () -> Boolean) = waitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    mainClock.advanceTimeByFrame()
    cond()
}

/**
 * Los efectos de las pantallas (LaunchedEffect, rememberCoroutineScope) corren en el hilo principal, como en el teléfono,
 * y no en el hilo del último withContext(IO): se da [despachador] a la regla de Compose, y lo que espera en él corre cada
 * vez que Espresso espera a que la app esté quieta. Entonces también se aplican los cambios de estado hechos fuera de la
 * composición, que en el teléfono aplica el hilo principal y que aquí se pierden cuando Robolectric vacía su cola entre
 * una prueba y otra.
 */
class EfectosEnMain : ExternalResource(), IdlingResource {
    val despachador = StandardTestDispatcher()
    override fun getName() = "efectos"
    override fun isIdleNow() = true.also { Snapshot.sendApplyNotifications(); despachador.scheduler.runCurrent() }
    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) = Unit
    override fun before() { IdlingRegistry.getInstance().register(this) }
    override fun after() { IdlingRegistry.getInstance().unregister(this) }
}

/** Lo común de las pruebas de la bandeja: el servidor de stubs/, MainActivity y los gestos. */
@Config(qualifiers = "w400dp-h2000dp")
abstract class ConServidor {
    @get:Rule(order = 0) val efectos = EfectosEnMain()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val regla = createEmptyComposeRule(efectos.despachador)
    lateinit var servidor: ServidorFalso
    private var escena: ActivityScenario<MainActivity>? = null
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun arrancar() { servidor = ServidorFalso.arrancar() }
    @After fun parar() { escena?.close(); servidor.parar() }

    /** Abre la app como al tocar su icono (cerrando la anterior). */
    fun abrir() { escena?.close(); escena = ActivityScenario.launch(MainActivity::class.java) }

    fun t(id: Int, vararg a: Any): String = ctx.getString(id, *a)
    /** Una sesión aparte del admin, como desde otro aparato: su token. */
    fun tokenAdmin(): String {
        val entrada = ClienteHttp().pedir("POST", "/auth/login", null, """{"username":"admin","password":"admin-jump2bot"}""")
        return leerJson<RespuestaLogin>((entrada as RespuestaHttp.Http).cuerpo)!!.token
    }
    fun hay(m: SemanticsMatcher) = regla.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    fun hay(texto: String) = hay(hasText(texto))
    fun esperar(cond: () -> Boolean) = regla.hasta(cond)
    fun ver(m: SemanticsMatcher) = esperar { hay(m) }
    fun ver(texto: String) = ver(hasText(texto))
    fun ver(id: Int) = ver(t(id))
    fun pulsar(id: Int) = pulsar(hasText(t(id)))
    fun pulsar(m: SemanticsMatcher) {
        val boton = m and hasClickAction()
        // Lo que una lista aún no ha compuesto aparece al desplazarla.
        esperar {
            hay(boton) || regla.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.any { i ->
                runCatching { regla.onAllNodes(hasScrollAction())[i].performScrollToNode(boton) }.isSuccess
            }
        }
        regla.onNode(boton).performClick()
        regla.waitForIdle()
    }
    fun escribir(etiqueta: Int, texto: String) =
        regla.onNode(hasSetTextAction() and hasText(t(etiqueta))).performTextInput(texto)

    /** Del inicio a la entrada, y dentro con usuario y contraseña. */
    fun entrar(usuario: String = "admin", clave: String = "admin-jump2bot") {
        abrir()
        pulsar(R.string.home_cta)
        escribir(R.string.entrar_usuario, usuario)
        escribir(R.string.entrar_contrasena, clave)
        pulsar(R.string.entrar_boton)
    }

    /** Está en la pantalla de entrar. */
    fun enLaEntrada() = ver(hasSetTextAction() and hasText(t(R.string.entrar_usuario)))
}
