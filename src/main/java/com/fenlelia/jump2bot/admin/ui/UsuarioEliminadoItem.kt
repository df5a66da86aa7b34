/*
 * Composable item renderer for a LazyItemScope. invoke takes the Usuario at the given index and
 * passes it, with the shared model and coroutine scope, to Eliminado.
 */
package com.fenlelia.jump2bot.admin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenlelia.jump2bot.admin.logica.Usuario
import kotlinx.coroutines.CoroutineScope

internal class UsuarioEliminadoItem(
    private val items: List<Usuario>,
    private val modelo: UsuariosModelo,
    private val alcance: CoroutineScope,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        Eliminado(items[index], modelo, alcance)
    }
}
