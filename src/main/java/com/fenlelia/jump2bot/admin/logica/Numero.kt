package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.Serializable

/**
 * Un número tal y como lo devuelve el servidor.
 *
 * @property id clave estable del número.
 * @property e164 el número, en E.164.
 * @property label cómo se muestra.
 * @property status estado del número.
 * @property color color de acento, o `null`.
 */
@Serializable
internal data class Numero(
    val id: String,
    val e164: String,
    val label: String,
    val status: String,
    val color: String? = null,
)
