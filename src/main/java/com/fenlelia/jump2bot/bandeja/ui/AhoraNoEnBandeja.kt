package com.fenlelia.jump2bot.bandeja.ui

/** "Ahora no" de la pantalla con bandeja. */
internal suspend fun ahoraNoEnBandeja(modelo: BandejaModelo) {
    // Only forwards to ahoraNo; this function adds no state or checks of its own.
    modelo.ahoraNo()
}
