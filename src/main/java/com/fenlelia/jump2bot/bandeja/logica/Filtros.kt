package com.fenlelia.jump2bot.bandeja.logica

/** Lo que filtra los mensajes a la vista. */
data class Filtros(
    val numero: String? = null,
    val busqueda: String = "",
    val periodo: Periodo = Periodo.TODO,
)
