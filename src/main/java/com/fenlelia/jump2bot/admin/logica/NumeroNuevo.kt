package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.Serializable

/**
 * La parte editable de un número: su `e164` y su `label`.
 */
@Serializable
internal data class NumeroNuevo(val e164: String, val label: String)
