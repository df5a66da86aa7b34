package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.ErrorAdmin
import com.fenlelia.jump2bot.admin.logica.Respuesta

/**
 * Desenvuelve una [Respuesta]: con un Ok devuelve el dato. Si la sesión caducó
 * se llama a [alCaducar]; si falló, [alFallar] reporta el error. En ambos casos
 * se devuelve null.
 */
internal suspend fun <T> Respuesta<T>.abrir(
    alCaducar: suspend () -> Unit,
    alFallar: (ErrorAdmin) -> Unit,
): T? = when (this) {
    is Respuesta.Ok -> datos
    // Caducada and Fallo both return null, as can an Ok whose datos is null; only the callbacks
    // differ.
    Respuesta.Caducada -> {
        alCaducar()
        null
    }
    is Respuesta.Fallo -> {
        alFallar(error)
        null
    }
}
