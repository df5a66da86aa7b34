/*
 * Suspending function whose only step is calling cargar on the given model.
 */
package com.fenlelia.jump2bot.admin.ui

internal suspend fun cargarUsuarios(
    modelo: UsuariosModelo,
) {
    modelo.cargar()
}
