package com.fenlelia.jump2bot.receptor.logica

import kotlinx.serialization.Serializable

/** El número de la organización al que queda vinculada la línea. */
@Serializable
data class NumeroDelTelefono(
    val e164: String,
    val label: String,
)
