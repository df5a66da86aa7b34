package com.fenlelia.jump2bot.bandeja.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fenlelia.jump2bot.R

/**
 * No receiver, the shape of a TextField label slot.
 */
internal val entrarUsuarioLambda: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.entrar_usuario))
}

/**
 * The RowScope receiver fits a Material3 button's content slot.
 */
internal val olvidoVolverLambda: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.olvido_volver))
}
