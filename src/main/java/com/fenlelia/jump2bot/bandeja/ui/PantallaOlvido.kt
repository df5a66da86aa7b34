/*
 * Shows the forgot-password form from BandejaModelo state and hands every action to the caller's
 * lambdas. The user field is bound to modelo.usuario through cambiarUsuario, and both the keyboard
 * Send action and the button call alPedir. Once olvidoEnviado is true, the whole form is replaced
 * by a confirmation text, while the back button stays below either way. Missing-data and failure
 * messages come straight from model flags.
 */
package com.fenlelia.jump2bot.bandeja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.ui.Logo

/**
 * Pantalla de clave olvidada: pide el usuario y muestra el resultado del envío.
 * El estado vive en el modelo; las acciones llegan como lambdas.
 */
@Composable
fun PantallaOlvido(
    modelo: BandejaModelo,
    alPedir: () -> Unit,
    alVolver: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // verticalScroll is applied before padding, so the padding scrolls with the content and the
    // form stays reachable on short screens or with the keyboard open.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Logo(Modifier.align(Alignment.CenterHorizontally))
        Text(stringResource(R.string.olvido_titulo), style = MaterialTheme.typography.headlineSmall)

        // After sending, the field, the errors and the send button all disappear, so the form
        // cannot be sent again from here.
        if (modelo.olvidoEnviado) {
            Text(
                stringResource(R.string.olvido_enviado),
                style = MaterialTheme.typography.bodyLarge,
            )
        } else {
            Text(
                stringResource(R.string.olvido_explicacion),
                style = MaterialTheme.typography.bodyLarge,
            )

            // Each keystroke goes to the model, which owns the typed user.
            OutlinedTextField(
                value = modelo.usuario,
                onValueChange = modelo::cambiarUsuario,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.field_usuario)) },
                // Correo sin autocorrección.
                keyboardOptions =
                    KeyboardOptions(
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Email,
                        imeAction = ImeAction.Send,
                    ),
                keyboardActions = KeyboardActions(onSend = { alPedir() }),
                singleLine = true,
            )

            // The model sets faltanDatos; this screen only displays it.
            if (modelo.faltanDatos) {
                Text(
                    stringResource(R.string.olvido_falta_usuario),
                    color = MaterialTheme.colorScheme.error,
                )
            }

            // This is the same fallo the messages tab reads, so a failure left over there would
            // also show here.
            modelo.fallo?.let { fallo ->
                Text(stringResource(textoDe(fallo)), color = MaterialTheme.colorScheme.error)
            }

            // The button is disabled and its label changes while ocupado is set.
            Button(
                onClick = alPedir,
                modifier = Modifier.fillMaxWidth(),
                enabled = !modelo.ocupado,
            ) {
                Text(
                    stringResource(
                        if (modelo.ocupado) R.string.olvido_enviando else R.string.olvido_boton
                    )
                )
            }
        }

        // Salida siempre visible, también tras enviar.
        OutlinedButton(onClick = alVolver, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.olvido_volver))
        }
    }
}

/**
 * Text slots for a user-field label and for the back button's RowScope content.
 */
internal val entrarUsuarioLambda: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.entrar_usuario))
}

internal val olvidoVolverLambda: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.olvido_volver))
}
