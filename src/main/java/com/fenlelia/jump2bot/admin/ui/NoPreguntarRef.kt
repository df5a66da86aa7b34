/*
 * Wraps a NumerosModelo as a no-argument callback; each invoke calls its noPreguntar once.
 */
package com.fenlelia.jump2bot.admin.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class NoPreguntarRef(receiver: NumerosModelo) :
    FunctionReferenceImpl(0, receiver, NumerosModelo::class.java, "noPreguntar", "noPreguntar()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as NumerosModelo).noPreguntar()
    }
}
