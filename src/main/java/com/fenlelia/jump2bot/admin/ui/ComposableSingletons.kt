package com.fenlelia.jump2bot.admin.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.fenlelia.jump2bot.R

/** Lambdas estables compartidas entre recomposiciones. */
object ComposableSingletons {
    /**
     * Each lambda is created once, on first access to this object, so every recomposition passes
     * the same instance and Compose can skip a slot whose content argument has not changed. The
     * text is still read through stringResource inside the lambda while composing, so a locale or
     * configuration change shows the new string without replacing the lambda. RowScope members fit
     * button content slots and LazyItemScope members fit lazy list items. Pairs such as
     * cancelarButton and cancelarConfirmButton show the same string but are separate instances, so
     * swapping one for the other changes nothing on screen.
     */
    object PantallaAjustes {
        /** Texto del OutlinedButton de salir. */
        val salirButton: @Composable RowScope.() -> Unit = { Text(androidx.compose.ui.res.stringResource(R.string.salir)) }
        /** Texto del TextButton de privacidad. */
        val ajustesPrivacidadButton: @Composable RowScope.() -> Unit = { Text(androidx.compose.ui.res.stringResource(R.string.ajustes_privacidad)) }
        /** Texto del Button de guardar. */
        val guardarButton: @Composable RowScope.() -> Unit =
            { Text(androidx.compose.ui.res.stringResource(R.string.admin_guardar)) }
        /** Texto del Button de ajustes guardados. */
        val ajustesGuardadosText: @Composable RowScope.() -> Unit = { Text(androidx.compose.ui.res.stringResource(R.string.ajustes_guardados)) }
        /** Texto del OutlinedButton de abrir la app. */
        val abrirAppButton: @Composable RowScope.() -> Unit =
            { Text(androidx.compose.ui.res.stringResource(R.string.ajustes_abrir_app)) }
        /** Texto del Button de confirmar activar. */
        val confirmarActivarText: @Composable RowScope.() -> Unit =
            { Text(androidx.compose.ui.res.stringResource(R.string.ajustes_confirmar_activar)) }
        /** Texto del OutlinedButton de cancelar. */
        val cancelarConfirmButton: @Composable RowScope.() -> Unit =
            { Text(androidx.compose.ui.res.stringResource(R.string.admin_cancelar)) }
        /** Texto del botón de quitar. */
        val quitarButton: @Composable RowScope.() -> Unit =
            { Text(androidx.compose.ui.res.stringResource(R.string.ajustes_quitar)) }
        /** Texto del OutlinedButton de reintentar. */
        val reintentarButton: @Composable RowScope.() -> Unit = { Text(androidx.compose.ui.res.stringResource(R.string.reintentar)) }
        /** Texto del OutlinedButton de cancelar. */
        val cancelarButton: @Composable RowScope.() -> Unit =
            { Text(androidx.compose.ui.res.stringResource(R.string.admin_cancelar)) }
        /** Texto del botón de quitar. */
        val quitarItemButton: @Composable RowScope.() -> Unit =
            { Text(androidx.compose.ui.res.stringResource(R.string.ajustes_quitar)) }
        /** Texto del Button de activar. */
        val activarButton: @Composable RowScope.() -> Unit =
            { Text(androidx.compose.ui.res.stringResource(R.string.ajustes_activar)) }
        /** Texto del OutlinedButton de desactivar avisos. */
        val avisosDesactivarButton: @Composable RowScope.() -> Unit =
            { Text(androidx.compose.ui.res.stringResource(R.string.ajustes_avisos_desactivar)) }

        /** Título de la pantalla de ajustes. */
        val ajustesTitle: @Composable LazyItemScope.() -> Unit = { Text(androidx.compose.ui.res.stringResource(R.string.menu_ajustes), style = MaterialTheme.typography.headlineSmall) }
        /** Elemento de lista con la sección de privacidad. */
        val privacidadItem: @Composable LazyItemScope.() -> Unit = { Privacidad() }
    }
}
