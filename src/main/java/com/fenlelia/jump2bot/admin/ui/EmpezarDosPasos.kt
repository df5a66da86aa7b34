package com.fenlelia.jump2bot.admin.ui

/**
 * Suspends until empezarDosPasos returns, so it must run in a coroutine.
 */
suspend fun empezarDosPasos(modelo: AjustesModelo) {
    modelo.empezarDosPasos()
}
