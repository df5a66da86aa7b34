package com.fenlelia.jump2bot.bandeja.ui

import com.fenlelia.jump2bot.bandeja.logica.REFRESCO_MS
import kotlinx.coroutines.delay

/** Refresca el modelo cada 15 s sin fin; el primer refresco llega tras la primera espera. */
internal suspend fun refrescarBandejaCada15s(modelo: BandejaModelo) {
    // Never ends by itself; it stops only when the coroutine is cancelled, which delay honours.
    while (true) {
        delay(REFRESCO_MS)
        modelo.refrescar()
    }
}
