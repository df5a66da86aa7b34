package com.fenlelia.jump2bot.admin.ui

/**
 * Suspends until quitarDosPasos returns, so it must run in a coroutine.
 */
suspend fun quitarDosPasos(modelo: AjustesModelo) {
    modelo.quitarDosPasos()
}
