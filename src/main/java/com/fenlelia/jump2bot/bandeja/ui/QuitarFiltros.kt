/*
 * Suspends the caller until modelo.quitarFiltros() completes; its exceptions propagate unchanged.
 */
package com.fenlelia.jump2bot.bandeja.ui

private suspend fun quitarFiltros(modelo: BandejaModelo) {
    modelo.quitarFiltros()
}
