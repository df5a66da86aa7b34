/*
 * Suspending function whose only step is calling crear on the given model.
 */
package com.fenlelia.jump2bot.admin.ui

internal suspend fun crearUsuarioAlta(
    modelo: UsuariosModelo,
) {
    modelo.crear()
}
