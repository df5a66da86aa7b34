package com.fenlelia.jump2bot.admin.ui

/**
 * Suspends until activarDosPasos returns, so it must run in a coroutine.
 */
suspend fun activarDosPasos(modelo: AjustesModelo) {
    modelo.activarDosPasos()
}
