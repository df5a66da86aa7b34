package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.Serializable

/**
 * El secreto nuevo de la verificación en dos pasos.
 *
 * @property secreto el secreto nuevo, en claro.
 * @property uri URI asociada al secreto nuevo.
 */
@Serializable
data class NuevoSecreto(val secreto: String, val uri: String)
