package com.fenlelia.jump2bot

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.fenlelia.jump2bot.receptor.R as RReceptor

/** La pantalla de inicio lleva a cada sección, la elección sobrevive al giro y Atrás vuelve. */
@RunWith(AndroidJUnit4::class)
class InicioTest {
    @get:Rule val regla = createAndroidComposeRule<MainActivity>()

    private fun ver(id: Int) = regla.onNodeWithText(regla.activity.getString(id)).assertIsDisplayed()

    private fun atras() {
        regla.runOnUiThread { regla.activity.onBackPressedDispatcher.onBackPressed() }
        regla.waitForIdle()
    }

    @Test
    fun cadaBotonLlevaASuSeccionYAtrasVuelve() {
        ver(R.string.home_title)
        ver(R.string.home_cta_receptor)
        regla.onNodeWithText(regla.activity.getString(R.string.home_cta)).performClick()
        ver(R.string.entrar_usuario)
        regla.activityRule.scenario.recreate()
        ver(R.string.entrar_usuario)
        atras()
        ver(R.string.home_title)
        regla.onNodeWithText(regla.activity.getString(R.string.home_cta_receptor)).performClick()
        ver(RReceptor.string.receptor_titulo)
        atras()
        ver(R.string.home_title)
    }
}
