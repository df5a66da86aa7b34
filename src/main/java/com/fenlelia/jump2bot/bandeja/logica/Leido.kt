/*
 * A read yields its data, an expired session, or a failure with its Motivo.
 */
package com.fenlelia.jump2bot.bandeja.logica

/** Resultado de una lectura. */
sealed interface Leido<out T> {
    data class Ok<T>(val datos: T) : Leido<T>
    data object SesionCaducada : Leido<Nothing>
    data class Fallo(val motivo: Motivo) : Leido<Nothing>
}
