package com.fenlelia.jump2bot.bandeja.logica

/** Qué falló al usar el lector de huellas. */
enum class ErrorHuella {
    /**
     * Adding a value breaks trasError's exhaustive when until it is mapped.
     */
    CANCELADO,
    CONTRASENA,
    BLOQUEO,
    SIN_HUELLA,
    HUELLAS_CAMBIADAS,
    OTRO,
}
