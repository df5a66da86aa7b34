/*
 * Suspending wrapper that forwards straight to the model's cerrarOtras call.
 */
package com.fenlelia.jump2bot.admin.ui

private suspend fun cerrarOtras(modelo: AjustesModelo) {
    modelo.cerrarOtras()
}
