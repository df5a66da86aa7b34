package com.fenlelia.jump2bot.admin.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound zero-argument reference to noPreguntar on the given NumerosModelo.
 */
private class NoPreguntarRef(receiver: NumerosModelo) :
    FunctionReferenceImpl(0, receiver, NumerosModelo::class.java, "noPreguntar", "noPreguntar()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as NumerosModelo).noPreguntar()
    }
}
