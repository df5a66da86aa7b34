/*
 * Zero-argument function object that calls the model's abrirAlta each time it is invoked.
 */
package com.fenlelia.jump2bot.admin.ui

internal class AbrirAltaAccion(
    private val modelo: UsuariosModelo,
) : () -> Unit {
    override fun invoke() {
        modelo.abrirAlta()
    }
}
