package com.fenlelia.jump2bot.receptor.logica

/** Resultado de un intento de vinculación. */
sealed interface ResultadoVinculacion {
    /** Vinculado; trae la respuesta del backend. */
    data class Vinculado(val respuesta: RespuestaVincular) : ResultadoVinculacion

    /**
     * Linking failed; motivo says why, so callers can react per reason.
     */
    data class Fallo(val motivo: MotivoFallo) : ResultadoVinculacion
}
