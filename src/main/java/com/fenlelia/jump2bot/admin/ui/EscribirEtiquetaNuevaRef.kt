/*
 * Binds a NumerosModelo so that each String passed to invoke reaches its escribirEtiquetaNueva.
 */
package com.fenlelia.jump2bot.admin.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity one matches the single String argument.
 */
private class EscribirEtiquetaNuevaRef(receiver: NumerosModelo) :
    FunctionReferenceImpl(1, receiver, NumerosModelo::class.java, "escribirEtiquetaNueva", "escribirEtiquetaNueva(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(etiqueta: String) {
        (receiver as NumerosModelo).escribirEtiquetaNueva(etiqueta)
    }
}
