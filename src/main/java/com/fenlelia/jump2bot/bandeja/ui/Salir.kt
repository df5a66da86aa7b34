/*
 * Suspends the caller until modelo.salir() completes; its exceptions propagate unchanged.
 */
package com.fenlelia.jump2bot.bandeja.ui

private suspend fun salir(modelo: BandejaModelo) {
    modelo.salir()
}
