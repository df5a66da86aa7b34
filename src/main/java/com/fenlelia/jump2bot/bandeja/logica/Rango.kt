package com.fenlelia.jump2bot.bandeja.logica

import java.time.Instant

/**
 * Una franja de fechas; cualquiera de sus extremos puede faltar.
 *
 * @param desde inicio de la franja.
 * @param hasta final de la franja.
 */
data class Rango(val desde: Instant?, val hasta: Instant?)
