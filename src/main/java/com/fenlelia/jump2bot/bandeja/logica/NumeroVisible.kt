/*
 * Describes one visible number, decoded as a list by interpretarNumeros.
 */
package com.fenlelia.jump2bot.bandeja.logica

import kotlinx.serialization.Serializable

/**
 * A missing color in the JSON decodes as null.
 */
@Serializable
data class NumeroVisible(
    val id: String,
    val e164: String,
    val label: String,
    val color: String? = null,
)
