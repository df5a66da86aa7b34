package com.fenlelia.jump2bot.bandeja.logica

/** Por qué una acción no salió. */
enum class Motivo {
    CREDENCIALES,
    CODIGO_INVALIDO,
    DEMASIADOS_INTENTOS,
    SIN_ORGANIZACION,
    DATOS_INVALIDOS,
    SIN_CONEXION,
    /**
     * Also used here for a 200 whose body fails to decode.
     */
    INESPERADO,
}
