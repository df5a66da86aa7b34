package com.fenlelia.jump2bot.bandeja.ui

/** Entrar desde la pantalla con bandeja. */
internal suspend fun entrarEnBandeja(modelo: BandejaModelo) {
    // Only forwards to the model; the caller's coroutine waits until entrar returns.
    modelo.entrar()
}
