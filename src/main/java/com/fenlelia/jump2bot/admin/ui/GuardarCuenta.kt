/*
 * Suspending pass-through to the model's guardarCuenta that returns once that call completes.
 */
package com.fenlelia.jump2bot.admin.ui

private suspend fun guardarCuenta(modelo: AjustesModelo) {
    modelo.guardarCuenta()
}
