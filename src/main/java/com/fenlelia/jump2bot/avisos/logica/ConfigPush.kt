package com.fenlelia.jump2bot.avisos.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Configuración de push que manda el backend.
 *
 * [claveWeb] puede faltar, en cuyo caso queda `null`.
 */
@Serializable
data class ConfigPush(
    @SerialName("webpush_key") val claveWeb: String? = null,
    /** `true` si el backend sabe mandar con FCM. */
    val fcm: Boolean = false,
)
