package com.fenlelia.jump2bot.receptor

import android.content.Context
import com.fenlelia.jump2bot.receptor.datos.Boveda
import com.fenlelia.jump2bot.receptor.segundoplano.Repasador
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ¿Tiene la bóveda al menos una línea guardada?
 */
fun receptorConfigurado(context: Context): Boolean =
    Boveda(context).lineas().isNotEmpty()

/**
 * Repasa la bandeja una pasada, fuera del hilo principal.
 */
suspend fun repasarBandeja(context: Context) {
    // Runs on the IO dispatcher and suspends until the pass finishes.
    withContext(Dispatchers.IO) {
        // The application context avoids holding on to an Activity.
        Repasador.repasar(context.applicationContext)
    }
}
