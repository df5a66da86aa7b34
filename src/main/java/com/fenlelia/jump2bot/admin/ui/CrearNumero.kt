package com.fenlelia.jump2bot.admin.ui

/** Corrutina que crea el número nuevo. */
internal suspend fun crearNumero(modelo: NumerosModelo) {
    // Only delegates, so any exception from crear reaches the launching coroutine.
    modelo.crear()
}
