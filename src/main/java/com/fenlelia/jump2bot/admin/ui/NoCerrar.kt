/*
 * Zero-argument reference, with arity 0 and descriptor noCerrar()V, that invokes the model's
 * noCerrar.
 */
package com.fenlelia.jump2bot.admin.ui

private class NoCerrar(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    0,
    receiver,
    AjustesModelo::class.java,
    "noCerrar",
    "noCerrar()V",
    0,
), Function0<Any?> {
    override fun invoke() {
        (receiver as AjustesModelo).noCerrar()
    }
}
