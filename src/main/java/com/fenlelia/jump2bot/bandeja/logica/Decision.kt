/*
 * Pairs the step to take after a reader error with its notice, or null.
 */
package com.fenlelia.jump2bot.bandeja.logica

data class Decision(val tras: TrasError, val aviso: AvisoHuella?)
