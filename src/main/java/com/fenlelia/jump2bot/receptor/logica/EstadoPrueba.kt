package com.fenlelia.jump2bot.receptor.logica

/** En qué punto está la prueba de recepción. */
enum class EstadoPrueba {
    /** Aún no llegó el SMS de prueba. */
    ESPERANDO,

    /** Sigue sin llegar tras un rato: se ofrece ayuda. */
    ESPERANDO_AYUDA,

    /** El SMS llegó a la línea. */
    CONFIRMADA,
}
