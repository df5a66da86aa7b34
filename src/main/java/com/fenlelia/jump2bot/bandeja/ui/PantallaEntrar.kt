/*
 * Draws the sign-in form entirely from the state in BandejaModelo and sends every edit back
 * through its cambiar* methods, so the screen holds no input state of its own beyond the scroll
 * position. The caller does the submitting: the main button and the keyboard Done action both
 * invoke alEntrar, and the bottom link invokes alOlvidar. Model flags decide what appears:
 * caducada, avisoHuella, pideCodigo, faltanDatos, fallo and ocupado. The aviso and motivo values
 * are turned into string resources by textoDe.
 */
package com.fenlelia.jump2bot.bandeja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.logica.AvisoHuella
import com.fenlelia.jump2bot.bandeja.logica.Motivo
import com.fenlelia.jump2bot.ui.Logo

/** Pantalla de entrada: usuario, contraseña y, cuando se pide, el código de verificación. */
@Composable
fun PantallaEntrar(
    modelo: BandejaModelo,
    alEntrar: () -> Unit,
    alOlvidar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scroll state is remembered across recompositions, so the position survives when the
    // column changes height, for example when the code field appears or an error line is added.
    val scroll = rememberScrollState()
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scroll)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The logo is centred on its own, while the other children keep the column's default start
        // alignment.
        Logo(modifier = Modifier.align(Alignment.CenterHorizontally))
        Text(stringResource(R.string.entrar_titulo), style = MaterialTheme.typography.headlineSmall)

        // Aviso de que la sesión ha caducado.
        if (modelo.caducada) {
            Text(stringResource(R.string.entrar_sesion_caducada), style = MaterialTheme.typography.bodyLarge)
        }

        // Aviso sobre la huella, si lo hay.
        modelo.avisoHuella?.let { aviso ->
            Text(stringResource(textoDe(aviso)), style = MaterialTheme.typography.bodyLarge)
        }

        // Each field is controlled: it always shows the model's current value, and each keystroke
        // only reaches the screen through the model's cambiar* callback.
        OutlinedTextField(
            value = modelo.usuario,
            onValueChange = modelo::cambiarUsuario,
            label = { Text(stringResource(R.string.entrar_usuario)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next,
            ),
        )
        // The Done action submits from this field only when no code is requested. When pideCodigo
        // is true, the action becomes Next, which moves focus on to the code field instead of
        // calling alEntrar.
        OutlinedTextField(
            value = modelo.contrasena,
            onValueChange = modelo::cambiarContrasena,
            label = { Text(stringResource(R.string.entrar_contrasena)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Password,
                imeAction = if (modelo.pideCodigo) ImeAction.Next else ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { alEntrar() }),
        )

        // El código de verificación solo aparece cuando se pide.
        if (modelo.pideCodigo) {
            Text(stringResource(R.string.entrar_codigo_ayuda), style = MaterialTheme.typography.bodyMedium)
            // This field is the last input whenever it is shown, so its Done action is the one
            // that submits the form.
            OutlinedTextField(
                value = modelo.codigo,
                onValueChange = modelo::cambiarCodigo,
                label = { Text(stringResource(R.string.entrar_codigo)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Ascii,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { alEntrar() }),
            )
        }

        // Aviso de que faltan datos por rellenar.
        if (modelo.faltanDatos) {
            // The missing-data notice and the failure reason below it use the error colour. If
            // both flags are set, both lines show together.
            Text(
                stringResource(R.string.entrar_faltan_datos),
                color = MaterialTheme.colorScheme.error,
            )
        }

        // Por qué no entró, en palabras claras.
        modelo.fallo?.let { motivo ->
            Text(stringResource(textoDe(motivo)), color = MaterialTheme.colorScheme.error)
        }

        // The button is disabled while ocupado is true, and its label switches to the "signing in"
        // text. This blocks repeated taps from the button only; the keyboard Done actions do not
        // check ocupado.
        Button(
            onClick = alEntrar,
            enabled = !modelo.ocupado,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                stringResource(if (modelo.ocupado) R.string.entrar_entrando else R.string.entrar_boton),
            )
        }

        // The forgotten-password link works regardless of ocupado and hands control straight to
        // the caller.
        TextButton(onClick = alOlvidar, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text(stringResource(R.string.entrar_olvidado))
        }
    }
}
