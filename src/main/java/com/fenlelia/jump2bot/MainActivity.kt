package com.fenlelia.jump2bot

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fenlelia.jump2bot.avisos.logica.idDeNumero
import com.fenlelia.jump2bot.bandeja.logica.Seccion
import com.fenlelia.jump2bot.bandeja.logica.seccionInicial
import com.fenlelia.jump2bot.bandeja.ui.Bandeja
import com.fenlelia.jump2bot.bandeja.ui.haySesion
import com.fenlelia.jump2bot.receptor.receptorConfigurado
import com.fenlelia.jump2bot.receptor.repasarBandeja
import com.fenlelia.jump2bot.receptor.ui.Receptor
import com.fenlelia.jump2bot.ui.Logo
import com.fenlelia.jump2bot.ui.theme.Jump2botTheme

/**
 * Actividad única de Jump2Bot. Aloja la app dentro del tema [Jump2botTheme].
 *
 * Además atiende las notificaciones de chat: tocar una lleva el id del número como
 * extra del intent; así se entra directo al chat de ese número.
 */
class MainActivity : ComponentActivity() {

    /** Id del número cuyo chat abrir desde una notificación. */
    private var numeroDeAviso by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read the extra only on a fresh start. On recreation the activity keeps its first intent,
        // so reading it again would reopen a chat that was already handled.
        if (savedInstanceState == null) numeroDeAviso = numeroDe(intent)
        // Intents nuevos con la actividad ya creada.
        addOnNewIntentListener { intent ->
            numeroDe(intent)?.let { numeroDeAviso = it }
        }
        // Borde a borde con barras del sistema transparentes e iconos oscuros.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
        )
        setContent {
            Jump2botTheme {
                // App must call alUsarAviso once it opens the chat. Clearing the state stops
                // the same notification from opening the chat again on recomposition.
                App(
                    numeroDeAviso = numeroDeAviso,
                    alUsarAviso = { numeroDeAviso = null },
                )
            }
        }
    }

    /** El id del número de un intent de "tocar la notificación de chat", o null. */
    private fun numeroDe(intent: Intent?): String? =
        idDeNumero(intent?.getStringExtra("com.fenlelia.jump2bot.extra.NUMERO"))
}

/** Color totalmente transparente (ARGB 0). */
private const val TRANSPARENTE = 0x00000000

/**
 * Navega entre las tres pantallas. La elección sobrevive a las rotaciones para
 * no sacar al usuario de donde estaba al girar el móvil.
 *
 * [numeroDeAviso], cuando viene y hay sesión, lleva a la bandeja; si no hay
 * sesión, se llama a [alUsarAviso].
 */
@Composable
fun App(numeroDeAviso: String? = null, alUsarAviso: () -> Unit = {}) {
    val contexto = LocalContext.current
    // Computed only on first composition; later changes to the session or receptor setup do not
    // move the user. The chosen section is saved across recreation and restored instead of
    // recomputed.
    val seccion = rememberSaveable {
        mutableStateOf(
            seccionInicial(
                haySesion(contexto),
                receptorConfigurado(contexto),
            )
        )
    }

    // Un aviso nuevo manda por encima de cualquier otra cosa.
    LaunchedEffect(numeroDeAviso) {
        // Keyed on the number, so this runs again only when a different number arrives; the same
        // number twice does not re-run it, and null leaves the current section alone.
        if (numeroDeAviso != null) {
            if (haySesion(contexto)) {
                seccion.value = Seccion.BANDEJA
            } else {
                // Without a session the section stays where it is, and the caller decides what to
                // do with the notice.
                alUsarAviso()
            }
        }
    }

    // Atrás desde cualquier otra sección vuelve a la pantalla de inicio en vez de
    // sacar al usuario de la app.
    BackHandler(enabled = seccion.value != Seccion.INICIO) {
        // Disabled on the home screen so that system Back there leaves the app as usual.
        seccion.value = Seccion.INICIO
    }

    // Al entrar en la aplicación, repasa la bandeja una vez.
    LaunchedEffect(Unit) { repasarBandeja(contexto) }

    // The Scaffold padding goes to every screen so none draws under the system bars.
    Scaffold(modifier = Modifier.fillMaxSize()) { relleno ->
        val modificadorConRelleno = Modifier.padding(relleno)
        when (seccion.value) {
            Seccion.INICIO -> Inicio(
                alEntrar = { seccion.value = Seccion.BANDEJA },
                alUsarComoReceptor = { seccion.value = Seccion.RECEPTOR },
                modifier = modificadorConRelleno,
            )
            Seccion.RECEPTOR -> Receptor(
                alVolver = { seccion.value = Seccion.INICIO },
                modifier = modificadorConRelleno,
            )
            // The notice number is also passed through here so the inbox itself can act on it.
            Seccion.BANDEJA -> Bandeja(
                modifier = modificadorConRelleno,
                numeroDeAviso = numeroDeAviso,
                alUsarAviso = alUsarAviso,
            )
        }
    }
}

/**
 * Pantalla de inicio con dos salidas: entrar a la bandeja, o usar el móvil
 * como receptor.
 */
@Composable
fun Inicio(
    alEntrar: () -> Unit,
    alUsarComoReceptor: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Logo()
        Text(
            text = stringResource(R.string.home_title),
            style = MaterialTheme.typography.displaySmall,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(R.string.home_subtitle),
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
        Button(onClick = alEntrar) {
            Text(stringResource(R.string.home_cta))
        }
        OutlinedButton(onClick = alUsarComoReceptor) {
            Text(stringResource(R.string.home_cta_receptor))
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun InicioPreview() {
    Jump2botTheme {
        // No-op callbacks are enough, since the preview only draws the layout.
        Inicio(alEntrar = {}, alUsarComoReceptor = {})
    }
}
