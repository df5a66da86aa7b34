package com.fenlelia.jump2bot.admin.logica

/** El pie de una operación: lo que volvió del backend, traducido a lenguaje del panel. */
internal sealed interface Respuesta<out T> {
    /** Salió bien y trajo [datos]. */
    data class Ok<T>(val datos: T) : Respuesta<T>

    /** 401: la sesión caducó. */
    data object Caducada : Respuesta<Nothing>

    /** Otro lío; [error] dice cuál en lenguaje del panel. */
    data class Fallo(val error: ErrorAdmin) : Respuesta<Nothing>
}
