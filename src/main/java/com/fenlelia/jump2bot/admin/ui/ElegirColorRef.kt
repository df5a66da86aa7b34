/*
 * Adapts a NumerosModelo into a one-argument callback that passes each chosen ColorEtiqueta to its
 * elegirColor.
 */
package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.bandeja.logica.ColorEtiqueta

import kotlin.jvm.internal.FunctionReferenceImpl

private class ElegirColorRef(receiver: NumerosModelo) :
    FunctionReferenceImpl(1, receiver, NumerosModelo::class.java, "elegirColor", "elegirColor(Lcom/fenlelia/jump2bot/bandeja/logica/ColorEtiqueta;)V", 0),
    Function1<ColorEtiqueta, Any?> {
    /**
     * The cast recovers the model bound as receiver in the constructor.
     */
    override fun invoke(color: ColorEtiqueta) {
        (receiver as NumerosModelo).elegirColor(color)
    }
}
