/*
 * Like NoPreguntarRef, a zero-argument callback bound to a NumerosModelo that calls noPreguntar on
 * each invoke.
 */
package com.fenlelia.jump2bot.admin.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class NoPreguntarSegundoRef(receiver: NumerosModelo) :
    FunctionReferenceImpl(0, receiver, NumerosModelo::class.java, "noPreguntar", "noPreguntar()V", 0),
    Function0<Any?> {
    override fun invoke() {
        (receiver as NumerosModelo).noPreguntar()
    }
}
