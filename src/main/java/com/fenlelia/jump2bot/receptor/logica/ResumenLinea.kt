package com.fenlelia.jump2bot.receptor.logica

/** Resumen de una línea. */
data class ResumenLinea(
    val deviceId: String,
    val label: String,
    val e164: String,
    val vinculada: Boolean,
    val pendientes: Int,
    val apartados: Int,
)
