/*
 * Suspending function that hands the given Usuario unchanged to the model's reactivar.
 */
package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.Usuario

internal suspend fun reactivarUsuarioEliminado(
    modelo: UsuariosModelo,
    usuario: Usuario,
) {
    modelo.reactivar(usuario)
}
