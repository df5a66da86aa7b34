/*
 * Supplies ready-made composable lambdas, each drawing one localized string resource as a
 * Material3 Text. They live as fields of a single object, so each lambda is built once and the
 * same instance is handed to the screen on every recomposition. Most carry a RowScope receiver to
 * fit button content slots. stringResource resolves the text during composition, so it follows the
 * current locale.
 */
package com.fenlelia.jump2bot.receptor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fenlelia.jump2bot.receptor.R

// Shared button and label contents used by the receptor screen.
internal object ComposableSingletonsPantallaReceptor {
    val textoPedirDeNuevo: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_pedir_de_nuevo))
    }

    /**
     * Renders the same string as textoAbrirAjustes2 and textoAbrirAjustes3, but each is a separate
     * lambda, so editing one leaves the others unchanged.
     */
    val textoAbrirAjustes1: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_abrir_ajustes))
    }

    val textoLeerSms: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_leer_sms_boton))
    }

    val textoAbrirAjustes2: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_abrir_ajustes))
    }

    val textoBateria: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_bateria_boton))
    }

    val textoVincularOtra: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_vincular_otra))
    }

    val textoPrivacidad: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_privacidad))
    }

    val textoAceptar: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_aceptar))
    }

    val textoAhoraNo: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_ahora_no))
    }

    val textoEscanear: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_escanear))
    }

    /**
     * Has no RowScope receiver, so it fits slots typed as a plain composable rather than button
     * content.
     */
    val etiquetaCodigo: @Composable () -> Unit = {
        Text(stringResource(R.string.receptor_codigo))
    }

    val textoVincular: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_vincular))
    }

    val textoCancelar1: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_cancelar))
    }

    val textoPruebaListo: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_prueba_listo))
    }

    val textoAbrirAjustes3: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_abrir_ajustes))
    }

    val textoPruebaSaltar: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_prueba_saltar))
    }

    /**
     * Duplicates textoCancelar1's text as an independent instance.
     */
    val textoCancelar2: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.receptor_cancelar))
    }
}
