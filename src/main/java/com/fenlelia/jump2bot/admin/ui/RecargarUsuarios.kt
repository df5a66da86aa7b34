/*
 * Calls the same cargar as cargarUsuarios, so reloading and first loading share one path.
 */
package com.fenlelia.jump2bot.admin.ui

internal suspend fun recargarUsuarios(
    modelo: UsuariosModelo,
) {
    modelo.cargar()
}
