/*
 * Wraps a model as a no-argument callback; each invoke casts the receiver and calls its
 * preguntarCerrar.
 */
package com.fenlelia.jump2bot.admin.ui

private class PreguntarCerrar(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    0,
    receiver,
    AjustesModelo::class.java,
    "preguntarCerrar",
    "preguntarCerrar()V",
    0,
), Function0<Any?> {
    override fun invoke() {
        (receiver as AjustesModelo).preguntarCerrar()
    }
}
