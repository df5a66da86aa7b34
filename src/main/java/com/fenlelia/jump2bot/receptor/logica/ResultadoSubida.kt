package com.fenlelia.jump2bot.receptor.logica

/** Lo que contestó el backend ante la subida de un lote. */
sealed interface ResultadoSubida {
    /** El backend aceptó el lote; trae los ids locales reconocidos. */
    data class Aceptados(val localIds: List<String>) : ResultadoSubida

    /** La línea quedó desvinculada. */
    data object Desvinculado : ResultadoSubida

    /** El servidor rechazó el lote. */
    data object Rechazado : ResultadoSubida

    /** Problema transitorio: reintentar luego. */
    data object Reintentar : ResultadoSubida
}
