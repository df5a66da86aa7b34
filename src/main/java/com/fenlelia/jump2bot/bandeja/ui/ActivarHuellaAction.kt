/*
 * Wraps activarHuella in a lambda; nothing runs until the lambda is invoked, once per call.
 */
package com.fenlelia.jump2bot.bandeja.ui

import android.content.Context

import kotlinx.coroutines.CoroutineScope

private fun activarHuellaAction(
    scope: CoroutineScope,
    modelo: BandejaModelo,
    context: Context
): () -> Unit {
    return { activarHuella(scope, modelo, context) }
}
