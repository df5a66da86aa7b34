/*
 * Takes each password string it receives and passes it unchanged to the model's
 * escribirContrasena.
 */
package com.fenlelia.jump2bot.admin.ui

internal class EscribirContrasenaAlta(
    private val modelo: UsuariosModelo,
) : (String) -> Unit {
    override fun invoke(contrasena: String) {
        modelo.escribirContrasena(contrasena)
    }
}
