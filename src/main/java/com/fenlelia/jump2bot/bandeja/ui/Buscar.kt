/*
 * Suspends the caller until modelo.buscar() completes; its exceptions propagate unchanged.
 */
package com.fenlelia.jump2bot.bandeja.ui

private suspend fun buscar(modelo: BandejaModelo) {
    modelo.buscar()
}
