/*
 * Function object bound to one Usuario when it is built. Each invocation passes that same user to
 * the model's editar.
 */
package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.Usuario

internal class EditarUsuarioAccion(
    private val modelo: UsuariosModelo,
    private val usuario: Usuario,
) : () -> Unit {
    override fun invoke() {
        modelo.editar(
            usuario,
        )
    }
}
