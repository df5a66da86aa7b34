/*
 * Serializable optional label and color changes, both null unless set.
 */
package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.Serializable

@Serializable
internal data class CambiosNumero(val label: String? = null, val color: String? = null)
