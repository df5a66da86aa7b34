/*
 * Passes each password string straight to the model's escribirContrasena, the same call
 * EscribirContrasenaAlta makes.
 */
package com.fenlelia.jump2bot.admin.ui

internal class EscribirContrasenaFicha(
    private val modelo: UsuariosModelo,
) : (String) -> Unit {
    override fun invoke(contrasena: String) {
        modelo.escribirContrasena(
            contrasena,
        )
    }
}
