/*
 * Defines four named states for avisos, holding no data or behavior.
 */
package com.fenlelia.jump2bot.avisos.logica

enum class EstadoAvisos {
    NO_DISPONIBLE,
    ACTIVADOS,
    SIN_PERMISO,
    DESACTIVADOS,
}
