package com.fenlelia.jump2bot.receptor.logica

/** Una SIM del dispositivo. */
data class Sim(
    val subscriptionId: Int,
    val slot: Int,
    val nombre: String,
)
