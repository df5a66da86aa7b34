/*
 * Passes periodo as given to modelo.elegirPeriodo and suspends until it returns.
 */
package com.fenlelia.jump2bot.bandeja.ui

import com.fenlelia.jump2bot.bandeja.logica.Periodo

private suspend fun elegirPeriodo(modelo: BandejaModelo, periodo: Periodo) {
    modelo.elegirPeriodo(periodo)
}
