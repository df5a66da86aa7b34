/*
 * Suspending wrapper that only forwards to the model's cerrarCodigo, so it must be called from a
 * coroutine.
 */
package com.fenlelia.jump2bot.admin.ui

internal suspend fun cerrarCodigo(modelo: NumerosModelo) {
    modelo.cerrarCodigo()
}
