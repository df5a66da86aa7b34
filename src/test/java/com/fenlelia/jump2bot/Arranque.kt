package com.fenlelia.jump2bot

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.fenlelia.jump2bot.stubs.ServidorFalso
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * El arranque: levanta el servidor de prueba de stubs/, abre MainActivity como lo haría Android
 * e imprime los textos que muestra la pantalla. No es una prueba (su nombre no lo recoge `mvn test`):
 * `mvn -B -q test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(AndroidJUnit4::class)
class Arranque {
    @get:Rule val regla = createEmptyComposeRule()

    @Test
    fun arrancar() {
        val servidor = ServidorFalso.arrancar()
        println("Servidor de prueba en ${System.getProperty("jump2bot.api")}")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                regla.waitForIdle()
                regla.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
                    .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
                    .forEach { println(it.text) }
            }
        } finally {
            servidor.parar()
        }
    }
}
