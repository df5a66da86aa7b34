package com.fenlelia.jump2bot.receptor.logica

/** Lo que se puede hacer con una línea desde su tarjeta. */
enum class AccionLinea {
    DESVINCULAR,
    VOLVER_A_VINCULAR,
    QUITAR,
}
