package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.Serializable

/**
 * Resultado de rotar el secreto de un número.
 *
 * @property secreto el secreto nuevo, en claro.
 * @property uri URI asociada al secreto nuevo.
 */
@Serializable
data class NuevoSecreto(val secreto: String, val uri: String)
