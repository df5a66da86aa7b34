/*
 * Renders one lazy-list row by looking up the SMS at the given index in the filtered list and
 * drawing its card with the visible numbers.
 */
package com.fenlelia.jump2bot.bandeja.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenlelia.jump2bot.bandeja.logica.NumeroVisible
import com.fenlelia.jump2bot.bandeja.logica.Sms

/** Renderiza el SMS de la posición indicada del LazyColumn. */
private class PantallaMensajesItem(
    private val filtrado: List<Sms>,
    private val numeros: List<NumeroVisible>,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // The index must be within the filtered list's bounds, otherwise indexing throws.
        val sms = filtrado[index]
        TarjetaSms(sms = sms, numeros = numeros)
    }
}
