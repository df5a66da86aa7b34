package com.fenlelia.jump2bot.receptor.datos

import com.fenlelia.jump2bot.receptor.logica.SmsRecibido
import kotlinx.serialization.Serializable

/**
 * La cola de SMS de una línea.
 *
 * @property pendientes por subir.
 * @property apartados los de lotes que el servidor rechazó; ya no se suben.
 * @property ultimo cuándo llegó el último SMS (milisegundos de época), o `null`.
 * @property desde desde cuándo se recogen SMS de la bandeja para esta línea (su vinculación).
 * @property vistos ids locales ya encolados, para no tomar dos veces el mismo SMS.
 */
@Serializable
data class Cola(
    val pendientes: List<SmsRecibido> = emptyList(),
    val apartados: List<SmsRecibido> = emptyList(),
    val ultimo: Long? = null,
    val desde: Long = 0,
    val vistos: List<String> = emptyList(),
)
