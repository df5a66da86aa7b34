package com.fenlelia.jump2bot

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fenlelia.jump2bot.avisos.logica.idDeNumero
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
                // App must call onPuenteConsumido once it opens the chat. Clearing the state stops
                // the same notification from opening the chat again on recomposition.
                App(
                    numeroPuente = numeroDeAviso,
                    onPuenteConsumido = { numeroDeAviso = null },
                )
            }
        }
    }

    /** El id del número de un intent de "tocar la notificación de chat", o null. */
    private fun numeroDe(intent: Intent?): String? =
        idDeNumero(intent?.getStringExtra("com.fenlelia.jump2bot.extra.NUMERO"))
}
