/*
 * Suspends the caller until modelo.cargarMas() completes; its exceptions propagate unchanged.
 */
package com.fenlelia.jump2bot.bandeja.ui

private suspend fun cargarMas(modelo: BandejaModelo) {
    modelo.cargarMas()
}
