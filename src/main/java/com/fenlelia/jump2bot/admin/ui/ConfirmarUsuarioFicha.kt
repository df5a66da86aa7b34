/*
 * Suspending function whose only step is calling confirmar on the given model.
 */
package com.fenlelia.jump2bot.admin.ui

internal suspend fun confirmarUsuarioFicha(
    modelo: UsuariosModelo,
) {
    modelo.confirmar()
}
