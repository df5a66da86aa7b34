/*
 * Draws the card for the huella setting from a BandejaModelo. interruptorHuella reduces
 * huellaPosible and huellaActivada to one Interruptor, which drives the switch, whether it can be
 * used and the status text. A tap on the row passes the requested state to alEncender or alApagar.
 * The model is not changed here, so the switch moves only when the caller updates modelo and
 * recomposes. An optional avisoHuella adds an error-coloured line.
 */
package com.fenlelia.jump2bot.bandeja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.admin.ui.Tarjeta
import com.fenlelia.jump2bot.admin.ui.TituloTarjeta
import com.fenlelia.jump2bot.bandeja.logica.AvisoHuella
import com.fenlelia.jump2bot.bandeja.logica.Interruptor
import com.fenlelia.jump2bot.bandeja.logica.interruptorHuella

/** Ajuste de la huella: un interruptor y un texto según el estado. */
@Composable
fun AjusteHuella(
    modelo: BandejaModelo,
    alEncender: () -> Unit,
    alApagar: () -> Unit,
) {
    val interruptor = interruptorHuella(modelo.huellaPosible, modelo.huellaActivada)
    // Every state other than ACTIVADA shows as off, including NO_DISPONIBLE.
    val encendido = interruptor == Interruptor.ACTIVADA
    // With NO_DISPONIBLE the row's toggleable is disabled, so neither callback can fire.
    val disponible = interruptor != Interruptor.NO_DISPONIBLE

    Tarjeta {
        // Fila completa pulsable: la etiqueta y el interruptor mandan juntos.
        // El interruptor no recibe el click (onCheckedChange nulo) porque
        // la fila se lleva el gesto.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .toggleable(
                        value = encendido,
                        enabled = disponible,
                        role = Role.Switch,
                        onValueChange = { if (it) alEncender() else alApagar() },
                    ),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all leftover width, which pushes the switch to the row's
            // end.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Top) {
                TituloTarjeta(stringResource(R.string.ajustes_huella))
            }
            // enabled repeats the row's value so the switch looks disabled exactly when the row
            // ignores taps.
            Switch(
                checked = encendido,
                onCheckedChange = null,
                enabled = disponible,
            )
        }
        // Shown in every state, including NO_DISPONIBLE, with the text chosen by the textoDe
        // overload for Interruptor.
        Text(
            text = stringResource(textoDe(interruptor)),
            style = MaterialTheme.typography.bodyLarge,
        )
        // Aviso de la huella, si lo hay, en el color de error.
        modelo.avisoHuella?.let { aviso ->
            Text(
                text = stringResource(textoDe(aviso)),
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
