/*
 * Suspending function whose only step is calling guardar on the given model.
 */
package com.fenlelia.jump2bot.admin.ui

internal suspend fun guardarUsuarioFicha(
    modelo: UsuariosModelo,
) {
    modelo.guardar()
}
