package com.fenlelia.jump2bot.bandeja.logica

/** Dónde abre la app, según haya sesión y huella guardada. */
enum class Apertura {
    ENTRAR, // sin sesión: a entrar
    DENTRO, // con sesión, sin huella guardada: directo a la bandeja
    /**
     * Chosen whenever a fingerprint token exists, even with no session token.
     */
    DESBLOQUEAR, // con huella guardada: pide el lector antes de entrar
}
