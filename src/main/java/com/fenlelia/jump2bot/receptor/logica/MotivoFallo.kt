/*
 * Lists the failure reasons as a plain enum with no extra data.
 */
package com.fenlelia.jump2bot.receptor.logica

/**
 * Motivo de un fallo.
 */
enum class MotivoFallo {
    CODIGO_MAL_ESCRITO,

    CODIGO_INVALIDO,

    DEMASIADOS_INTENTOS,

    SIN_CONEXION,

    INESPERADO,

    ESCANER_NO_DISPONIBLE,
}
