/*
 * Wraps a model as a one-argument String function that forwards each invoke to its escribirCorreo.
 */
package com.fenlelia.jump2bot.admin.ui

private class EscribirCorreo(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    1,
    receiver,
    AjustesModelo::class.java,
    "escribirCorreo",
    "escribirCorreo(Ljava/lang/String;)V",
    0,
), Function1<String, Any?> {
    /**
     * Throws ClassCastException when the receiver is not an AjustesModelo.
     */
    override fun invoke(valor: String) {
        (receiver as AjustesModelo).escribirCorreo(valor)
    }
}
