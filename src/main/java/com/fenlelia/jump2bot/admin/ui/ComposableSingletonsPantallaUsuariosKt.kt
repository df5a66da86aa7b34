@file:Suppress("ktlint:standard:function-naming", "UNCHECKED_CAST")

package com.fenlelia.jump2bot.admin.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.fenlelia.jump2bot.R

// Shared composable lambdas used by the users screen (titles, buttons and list items).
object `ComposableSingletons$PantallaUsuariosKt` {
    /**
     * The first argument is the key Compose uses to tell these lambdas apart across
     * recompositions, so each one here must stay distinct. Passing false marks it untracked, which
     * fits because no body here captures any state.
     */
    internal val `lambda$-2080155929`: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-2080155929, false, @Composable fun LazyItemScope.() {
            // stringResource is resolved during composition, so the text follows locale or
            // configuration changes without keeping a cached string.
            Text(
                text = stringResource(R.string.menu_usuarios),
                style = MaterialTheme.typography.headlineSmall,
            )
        }) as @Composable LazyItemScope.() -> Unit

    /**
     * RowScope lambdas fill row-shaped slots such as button content. The cast back to the plain
     * function type lets callers pass them directly as that slot.
     */
    internal val `lambda$1719764761`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1719764761, false, @Composable fun RowScope.() {
            Text(text = stringResource(R.string.reintentar))
        }) as @Composable RowScope.() -> Unit

    internal val `lambda$283463676`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(283463676, false, @Composable fun RowScope.() {
            Text(text = stringResource(R.string.usuarios_nuevo))
        }) as @Composable RowScope.() -> Unit

    internal val `lambda$380112817`: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(380112817, false, @Composable fun LazyItemScope.() {
            // With no progress value this spinner is indeterminate, and it is placed as a list
            // item rather than over the list.
            CircularProgressIndicator()
        }) as @Composable LazyItemScope.() -> Unit

    internal val `lambda$-721443000`: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-721443000, false, @Composable fun LazyItemScope.() {
            Text(text = stringResource(R.string.usuarios_ninguno))
        }) as @Composable LazyItemScope.() -> Unit

    internal val `lambda$1739016753`: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(1739016753, false, @Composable fun LazyItemScope.() {
            TituloTarjeta(stringResource(R.string.usuarios_eliminados))
        }) as @Composable LazyItemScope.() -> Unit

    internal val `lambda$249451083`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(249451083, false, @Composable fun RowScope.() {
            Text(text = stringResource(R.string.usuarios_reactivar))
        }) as @Composable RowScope.() -> Unit

    internal val `lambda$499261314`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(499261314, false, @Composable fun RowScope.() {
            Text(text = stringResource(R.string.admin_crear))
        }) as @Composable RowScope.() -> Unit

    internal val `lambda$1284497829`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1284497829, false, @Composable fun RowScope.() {
            Text(text = stringResource(R.string.usuarios_volver))
        }) as @Composable RowScope.() -> Unit

    internal val `lambda$174174249`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(174174249, false, @Composable fun RowScope.() {
            Text(text = stringResource(R.string.admin_guardar))
        }) as @Composable RowScope.() -> Unit
}
