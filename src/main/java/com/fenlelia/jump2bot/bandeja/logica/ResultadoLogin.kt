package com.fenlelia.jump2bot.bandeja.logica

/** El desenlace de un intento de login. */
sealed interface ResultadoLogin {

    /** El servidor pide el código de verificación. */
    data object PideCodigo : ResultadoLogin

    /** Dentro: el token de sesión. */
    data class Dentro(val token: String) : ResultadoLogin

    /** Fuera: no se pudo entrar, con su motivo. */
    data class Fallo(val motivo: Motivo) : ResultadoLogin
}
