/*
 * Keeps pieces of home-screen content as stored composable lambda values rather than writing them
 * inline.
 */
package com.fenlelia.jump2bot

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Contenidos de la pantalla de inicio (Inicio) guardados como valores.
 */
object ComposableSingletonsMainActivity {
    /**
     * The RowScope receiver matches the content slot of Material3 buttons.
     */
    internal val textoEntrar: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_entrar)) }

    internal val textoReceptor: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_receptor)) }

    /**
     * Both callbacks are empty, so tapping either home button does nothing.
     */
    internal val inicioSinAcciones: @Composable () -> Unit = {
        Inicio(
            alEntrar = {},
            alUsarComoReceptor = {}
        )
    }
}
