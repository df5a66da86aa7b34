/*
 * Compose UI for the fingerprint flow: a full-screen unlock prompt and a dialog offering to turn
 * the fingerprint on. Neither function authenticates or changes any state itself. Each button only
 * calls a callback given by the caller, and the unlock screen reads modelo only to show an
 * optional inline warning.
 */
package com.fenlelia.jump2bot.bandeja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.logica.AvisoHuella
import com.fenlelia.jump2bot.ui.Logo

/**
 * Pantalla que pide la huella para desbloquear la bandeja, con la opción de
 * usar la contraseña en su lugar.
 */
@Composable
fun PantallaDesbloquear(
    modelo: BandejaModelo,
    alDesbloquear: () -> Unit,
    alUsarContrasena: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The column aligns children to the start, so the body text and any warning are left-aligned
    // while the logo and password link override this individually.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Logo(Modifier.align(Alignment.CenterHorizontally))
        Text(stringResource(R.string.huella_desbloquear_texto), style = MaterialTheme.typography.bodyLarge)

        // The warning row appears only while avisoHuella is non-null, and textoDe turns it into a
        // string resource id for stringResource.
        modelo.avisoHuella?.let { aviso: AvisoHuella ->
            // Errores en línea, no modal.
            Text(stringResource(textoDe(aviso)), color = MaterialTheme.colorScheme.error)
        }

        // Tapping only invokes alDesbloquear; starting the fingerprint prompt is left to the
        // caller.
        Button(onClick = alDesbloquear, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.huella_desbloquear_boton))
        }
        TextButton(
            onClick = alUsarContrasena,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        ) { Text(stringResource(R.string.huella_usar_contrasena)) }
    }
}

/** Diálogo que ofrece activar la huella; cerrarlo equivale a "ahora no". */
@Composable
fun OfrecerHuella(alActivar: () -> Unit, alAhoraNo: () -> Unit) {
    // Tapping outside or pressing back goes to alAhoraNo, the same as the dismiss button, so the
    // caller handles a single "not now" path.
    AlertDialog(
        onDismissRequest = alAhoraNo,
        title = { Text(stringResource(R.string.huella_activa)) },
        text = { Text(stringResource(R.string.huella_activar)) },
        confirmButton = { TextButton(onClick = alActivar) { Text(stringResource(R.string.huella_activar_si)) } },
        dismissButton = { TextButton(onClick = alAhoraNo) { Text(stringResource(R.string.huella_activar_no)) } },
    )
}
