/*
 * Zero-argument function object that calls the model's cerrarEdicion each time it is invoked.
 */
package com.fenlelia.jump2bot.admin.ui

internal class CerrarEdicionAccion(
    private val modelo: UsuariosModelo,
) : () -> Unit {
    override fun invoke() {
        modelo.cerrarEdicion()
    }
}
