/*
 * Composable item renderer that draws the Usuario at the given index as a TarjetaUsuario. It
 * remembers that user's EditarUsuarioAccion keyed on model and user, so recomposition reuses it
 * until either one changes.
 */
package com.fenlelia.jump2bot.admin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.fenlelia.jump2bot.admin.logica.Usuario

internal class UsuarioTarjetaItem(
    private val items: List<Usuario>,
    private val modelo: UsuariosModelo,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val usuario = items[index]
        val accion = remember(modelo, usuario) { EditarUsuarioAccion(modelo, usuario) }
        TarjetaUsuario(usuario, accion)
    }
}
