package com.fenlelia.jump2bot.admin.logica

/** Resultado de un alta: o es inválida por un error, o hay petición que mandar. */
sealed interface Alta {
    /**
     * Valid registration: carries the request ready to send.
     */
    data class Mandar(val peticion: UsuarioNuevo) : Alta

    /**
     * Rejected registration: only the error, no request.
     */
    data class Invalida(val error: ErrorAdmin) : Alta
}
