package com.fenlelia.jump2bot.bandeja.logica

// Cuándo la lista está vacía.
enum class Vacio { SIN_NUMEROS, CON_FILTROS, NINGUNO }
