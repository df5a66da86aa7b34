/*
 * Bound one-argument reference that lets a model's escribirActual be passed wherever a
 * String-taking function is expected.
 */
package com.fenlelia.jump2bot.admin.ui

private class EscribirActual(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    1,
    receiver,
    AjustesModelo::class.java,
    "escribirActual",
    "escribirActual(Ljava/lang/String;)V",
    0,
), Function1<String, Any?> {
    /**
     * The receiver must be an AjustesModelo, or the cast throws.
     */
    override fun invoke(valor: String) {
        (receiver as AjustesModelo).escribirActual(valor)
    }
}
