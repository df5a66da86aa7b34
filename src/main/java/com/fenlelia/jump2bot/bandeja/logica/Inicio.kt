package com.fenlelia.jump2bot.bandeja.logica

/** Sección con la que arranca la app: la bandeja si hay sesión, si no el receptor o el inicio. */
fun seccionInicial(haySesion: Boolean, esReceptor: Boolean) = when {
    // A session outranks esReceptor; RECEPTOR only applies without a session.
    haySesion -> Seccion.BANDEJA
    esReceptor -> Seccion.RECEPTOR
    else -> Seccion.INICIO
}
