/*
 * A serializable request whose only field is the username string.
 */
package com.fenlelia.jump2bot.bandeja.logica

import kotlinx.serialization.Serializable

@Serializable
data class PeticionOlvido(val usuario: String)
