/*
 * Suspends the caller until modelo.desactivarHuella() completes; its exceptions propagate
 * unchanged.
 */
package com.fenlelia.jump2bot.bandeja.ui

private suspend fun desactivarHuella(modelo: BandejaModelo) {
    modelo.desactivarHuella()
}
