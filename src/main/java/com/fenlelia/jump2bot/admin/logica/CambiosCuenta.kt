/*
 * Serializable set of optional account changes, where each field defaults to null when left unset.
 */
package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON names differ from the property names: actual is keyed password_actual and avisos is
 * keyed push_enabled.
 */
@Serializable
internal data class CambiosCuenta(
    val email: String? = null,
    val password: String? = null,
    @SerialName("password_actual") val actual: String? = null,
    @SerialName("push_enabled") val avisos: Boolean? = null,
)
