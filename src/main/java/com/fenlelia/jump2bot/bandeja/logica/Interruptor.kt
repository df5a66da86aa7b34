/*
 * State of the settings switch; interruptorHuella returns ACTIVADA whatever puede says.
 */
package com.fenlelia.jump2bot.bandeja.logica

enum class Interruptor { ACTIVADA, DESACTIVADA, NO_DISPONIBLE }
