package com.fenlelia.jump2bot.bandeja.ui

/** Elige el número [id] desde la pantalla con bandeja. */
internal suspend fun elegirNumeroEnBandeja(modelo: BandejaModelo, id: String) {
    // The id goes through as given; nothing here checks it for empty or format.
    modelo.elegirNumero(id)
}
