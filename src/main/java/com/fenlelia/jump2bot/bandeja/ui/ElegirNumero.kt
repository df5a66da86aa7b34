/*
 * Passes numero as given to modelo.elegirNumero and suspends until it returns.
 */
package com.fenlelia.jump2bot.bandeja.ui

private suspend fun elegirNumero(modelo: BandejaModelo, numero: String) {
    modelo.elegirNumero(numero)
}
