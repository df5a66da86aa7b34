package com.fenlelia.jump2bot.receptor.logica

/** Resultado del ciclo de latido. */
sealed interface ResultadoLatido {
    /** Sigue vinculado. */
    data object Vinculado : ResultadoLatido

    /** No hay datos que mostrar. */
    data object SinDatos : ResultadoLatido

    /** El teléfono quedó desvinculado. */
    data object Desvinculado : ResultadoLatido
}
