package com.fenlelia.jump2bot.bandeja.logica

/** En qué día cae un mensaje, mirado desde el día de hoy. */
enum class Dia { HOY, AYER, OTRO }
