/*
 * Binds a NumerosModelo as a String callback whose every call forwards the text to
 * escribirEtiqueta.
 */
package com.fenlelia.jump2bot.admin.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class EscribirEtiquetaRef(receiver: NumerosModelo) :
    FunctionReferenceImpl(1, receiver, NumerosModelo::class.java, "escribirEtiqueta", "escribirEtiqueta(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * The receiver is the bound model.
     */
    override fun invoke(etiqueta: String) {
        (receiver as NumerosModelo).escribirEtiqueta(etiqueta)
    }
}
