/*
 * Suspends the caller until modelo.cargar() completes; its exceptions propagate unchanged.
 */
package com.fenlelia.jump2bot.bandeja.ui

private suspend fun cargar(modelo: BandejaModelo) {
    modelo.cargar()
}
