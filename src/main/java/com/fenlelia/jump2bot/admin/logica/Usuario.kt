/*
 * Holds one user account as a kotlinx.serialization record, mapping JSON keys such as full_name
 * and phone_number_ids onto Spanish-named properties.
 */
package com.fenlelia.jump2bot.admin.logica

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The last four properties have defaults, so JSON that omits those keys still decodes, while the
 * first six have none and must be present.
 */
@Serializable
data class Usuario(
    val id:              String,
    val username:        String,
    val email:           String,
    @SerialName("full_name")       val nombreCompleto: String,
    val role:            String,
    val active:          Boolean,
    @SerialName("first_name")      val nombre:      String       = "",
    @SerialName("last_name")       val apellido:    String       = "",
    @SerialName("phone_number_ids") val numeros:    List<String> = emptyList(),
    @SerialName("dos_pasos")       val dosPasos:   Boolean      = false
)
