package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Cuerpo con los identificadores de números de teléfono asignados. */
@Serializable
data class Asignaciones(@SerialName("phone_number_ids") val numeros: List<String>)
