/*
 * Defines exactly two values, SEGUIR and CONTRASENA, in that declaration order.
 */
package com.fenlelia.jump2bot.bandeja.logica

enum class TrasError {
    SEGUIR,
    CONTRASENA,
}
