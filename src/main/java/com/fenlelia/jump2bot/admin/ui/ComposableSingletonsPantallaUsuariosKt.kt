@file:Suppress("ktlint:standard:function-naming", "UNCHECKED_CAST")

package com.fenlelia.jump2bot.admin.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fenlelia.jump2bot.R

// Shared composable lambdas used by the users screen (titles, buttons and list items).
object `ComposableSingletons$PantallaUsuariosKt` {
    /**
     * No body here captures any state, so the compose compiler keeps one instance of each lambda.
     */
    internal val `lambda$-2080155929`: @Composable LazyItemScope.() -> Unit =
        {
            // stringResource is resolved during composition, so the text follows locale or
            // configuration changes without keeping a cached string.
            Text(
                text = stringResource(R.string.menu_usuarios),
                style = MaterialTheme.typography.headlineSmall,
            )
        }

    /**
     * RowScope lambdas fill row-shaped slots such as button content.
     */
    internal val `lambda$1719764761`: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.reintentar))
        }

    internal val `lambda$283463676`: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.usuarios_nuevo))
        }

    internal val `lambda$380112817`: @Composable LazyItemScope.() -> Unit =
        {
            // With no progress value this spinner is indeterminate, and it is placed as a list
            // item rather than over the list.
            CircularProgressIndicator()
        }

    internal val `lambda$-721443000`: @Composable LazyItemScope.() -> Unit =
        {
            Text(text = stringResource(R.string.usuarios_ninguno))
        }

    internal val `lambda$1739016753`: @Composable LazyItemScope.() -> Unit =
        {
            TituloTarjeta(stringResource(R.string.usuarios_eliminados))
        }

    internal val `lambda$249451083`: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.usuarios_reactivar))
        }

    internal val `lambda$499261314`: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.admin_crear))
        }

    internal val `lambda$1284497829`: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.usuarios_volver))
        }

    internal val `lambda$174174249`: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.admin_guardar))
        }
}
