package com.fenlelia.jump2bot.admin.datos

/**
 * Rutas del servidor, en un solo lugar.
 */
object Rutas {
    // Teléfonos vinculados (org/devices): lista y desvincular.
    const val TELEFONOS = "/org/devices"
    /**
     * The id goes into the path unescaped, so it must not contain '/' or '?'. For example, "abc"
     * gives "/org/devices/abc/revoke".
     */
    fun desvincular(telefonoId: String) = "/org/devices/$telefonoId/revoke"

    // Usuarios de la organización (org/users).
    const val USUARIOS = "/org/users"
    fun usuario(id: String) = "/org/users/$id"
    fun asignar(id: String) = "/org/users/$id/numbers"
    fun cerrarSesiones(id: String) = "/org/users/$id/cerrar-sesiones"
    fun quitarDosPasos(id: String) = "/org/users/$id/quitar-dos-pasos"

    // Números (org/numbers): uno, código de vinculación y liberación.
    const val NUMEROS = "/org/numbers"
    fun numero(id: String) = "/org/numbers/$id"
    fun codigo(id: String) = "/org/numbers/$id/pairing-code"
    fun baja(id: String) = "/org/numbers/$id/release"

    // La sesión (auth) y push.
    const val YO = "/auth/me"
    const val PUSH = "/push"
    const val PUSH_CONFIG = "/push/config"

    // Los dos pasos y el cierre de las otras sesiones (auth).
    const val DOS_PASOS_ACTIVAR = "/auth/dos-pasos/activar"
    const val DOS_PASOS_QUITAR = "/auth/dos-pasos/quitar"
    const val DOS_PASOS_NUEVO = "/auth/dos-pasos/nuevo"
    /**
     * This acts on the signed-in session, unlike cerrarSesiones(id), which targets one user of the
     * organization.
     */
    const val CERRAR_OTRAS = "/auth/sesiones/cerrar-otras"
}
