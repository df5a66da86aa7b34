/*
 * Bound reference that lets callers pass a model's escribirNueva as a one-argument String
 * callback.
 */
package com.fenlelia.jump2bot.admin.ui

private class EscribirNueva(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    1,
    receiver,
    AjustesModelo::class.java,
    "escribirNueva",
    "escribirNueva(Ljava/lang/String;)V",
    0,
), Function1<String, Any?> {
    override fun invoke(valor: String) {
        (receiver as AjustesModelo).escribirNueva(valor)
    }
}
