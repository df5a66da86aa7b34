/*
 * Suspends the caller until modelo.pedirEnlace() completes; its exceptions propagate unchanged.
 */
package com.fenlelia.jump2bot.bandeja.ui

private suspend fun pedirEnlace(modelo: BandejaModelo) {
    modelo.pedirEnlace()
}
