package com.fenlelia.jump2bot.bandeja.ui

/**
 * Suspends the caller until modelo.comprobarHuella() completes; exceptions from it propagate
 * unchanged.
 */
private suspend fun revisarHuella(modelo: BandejaModelo) {
    modelo.comprobarHuella()
}
