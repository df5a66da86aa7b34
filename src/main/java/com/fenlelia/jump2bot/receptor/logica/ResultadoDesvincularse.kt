package com.fenlelia.jump2bot.receptor.logica

/** Resultado de desvincular un teléfono. */
enum class ResultadoDesvincularse {
    /** La desvinculación se completó. */
    HECHO,

    /** No hubo conexión. */
    SIN_CONEXION,

    /** La desvinculación falló. */
    FALLO,
}
