package com.fenlelia.jump2bot.bandeja.logica

/** El desenlace de pedir el restablecimiento de contraseña. */
sealed interface ResultadoOlvido {

    /** La petición se envió. */
    data object Enviado : ResultadoOlvido

    /** No se llegó a pedirlo, con su motivo. */
    data class Fallo(val motivo: Motivo) : ResultadoOlvido
}
