/*
 * Zero-argument function object that calls the model's noPreguntar each time it is invoked.
 */
package com.fenlelia.jump2bot.admin.ui

internal class NoPreguntarAccion(
    private val modelo: UsuariosModelo,
) : () -> Unit {
    override fun invoke() {
        modelo.noPreguntar()
    }
}
