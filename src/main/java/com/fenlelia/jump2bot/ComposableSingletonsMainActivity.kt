package com.fenlelia.jump2bot

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Contenedor para las lambdas de Compose que generó el compilador para este archivo.
 */
object ComposableSingletonsMainActivity {
    /**
     * Row content that shows only the home_entrar string; it calls no actions.
     */
    internal val lambda196413087: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_entrar)) }

    internal val lambdaNeg2000373471: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.home_receptor)) }

    /**
     * Inicio with empty navigation callbacks, so tapping either option does nothing here.
     */
    internal val lambda1470126397: @Composable () -> Unit = {
        Inicio(
            alEntrar = {},
            alUsarComoReceptor = {}
        )
    }
}
