/*
 * Declares five fixed time-period options as an enum.
 */
package com.fenlelia.jump2bot.bandeja.logica

enum class Periodo { TODO, HOY, AYER, SIETE_DIAS, TREINTA_DIAS }
