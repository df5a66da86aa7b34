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
object ComposableSingletonsPantallaUsuarios {
    /**
     * No body here captures any state, so the compose compiler keeps one instance of each lambda.
     */
    internal val titulo: @Composable LazyItemScope.() -> Unit =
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
    internal val textoReintentar: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.reintentar))
        }

    internal val textoNuevo: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.usuarios_nuevo))
        }

    internal val progreso: @Composable LazyItemScope.() -> Unit =
        {
            // With no progress value this spinner is indeterminate, and it is placed as a list
            // item rather than over the list.
            CircularProgressIndicator()
        }

    internal val textoNinguno: @Composable LazyItemScope.() -> Unit =
        {
            Text(text = stringResource(R.string.usuarios_ninguno))
        }

    internal val tituloEliminados: @Composable LazyItemScope.() -> Unit =
        {
            TituloTarjeta(stringResource(R.string.usuarios_eliminados))
        }

    internal val textoReactivar: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.usuarios_reactivar))
        }

    internal val textoCrear: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.admin_crear))
        }

    internal val textoVolver: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.usuarios_volver))
        }

    internal val textoGuardar: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.admin_guardar))
        }
}
