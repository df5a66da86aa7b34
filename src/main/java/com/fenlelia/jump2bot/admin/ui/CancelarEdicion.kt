/*
 * Wraps the model's cancelarEdicion call in a no-argument function object, so it can be passed as
 * a callback.
 */
package com.fenlelia.jump2bot.admin.ui

private class CancelarEdicion(private val modelo: NumerosModelo) : () -> Unit {
    override fun invoke() = modelo.cancelarEdicion()
}
