package com.fenlelia.jump2bot.comun.logica

import kotlinx.serialization.Serializable

/**
 * Cuerpo de error de la API: `{ "error": "clave" }`.
 */
@Serializable data class CuerpoError(val error: String)
