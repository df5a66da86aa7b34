/*
 * Zero-argument function object that calls the model's cerrarAlta each time it is invoked.
 */
package com.fenlelia.jump2bot.admin.ui

internal class CerrarAltaAccion(
    private val modelo: UsuariosModelo,
) : () -> Unit {
    override fun invoke() {
        modelo.cerrarAlta()
    }
}
