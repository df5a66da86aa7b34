/*
 * Lets code that expects a one-argument String callback feed each text it receives to
 * NumerosModelo.escribirE164.
 */
package com.fenlelia.jump2bot.admin.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/** Ref-de-función con receptor a [NumerosModelo.escribirE164]. */
private class EscribirE164Ref(receiver: NumerosModelo) :
    FunctionReferenceImpl(1, receiver, NumerosModelo::class.java, "escribirE164", "escribirE164(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * The result is Unit, which fits the Any? return type of Function1.
     */
    override fun invoke(e164: String) {
        (receiver as NumerosModelo).escribirE164(e164)
    }
}
