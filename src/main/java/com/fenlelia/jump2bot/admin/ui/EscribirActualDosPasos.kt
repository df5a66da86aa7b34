/*
 * Bound one-argument reference to escribirActualDosPasos; the constructor passes arity 1, the
 * owning model class, the name and a String-to-void descriptor.
 */
package com.fenlelia.jump2bot.admin.ui

private class EscribirActualDosPasos(receiver: Any) : kotlin.jvm.internal.FunctionReferenceImpl(
    1,
    receiver,
    AjustesModelo::class.java,
    "escribirActualDosPasos",
    "escribirActualDosPasos(Ljava/lang/String;)V",
    0,
), Function1<String, Any?> {
    override fun invoke(valor: String) {
        (receiver as AjustesModelo).escribirActualDosPasos(valor)
    }
}
