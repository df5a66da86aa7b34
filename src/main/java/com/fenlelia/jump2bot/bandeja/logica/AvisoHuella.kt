package com.fenlelia.jump2bot.bandeja.logica

/** Qué comunicarle al usuario después de un error. Si no hay nada que decir, no hay aviso. */
enum class AvisoHuella {
    /**
     * CANCELADO and CONTRASENA have no match here; they get no notice.
     */
    BLOQUEO,
    SIN_HUELLA,
    HUELLAS_CAMBIADAS,
    OTRO,
}
