package com.fenlelia.jump2bot.admin.ui

/**
 * Suspends until desactivarAvisos returns, so it must run in a coroutine.
 */
suspend fun desactivarAvisos(modelo: AjustesModelo) {
    modelo.desactivarAvisos()
}
