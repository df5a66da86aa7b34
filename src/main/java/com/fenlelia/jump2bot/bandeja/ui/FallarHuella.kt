package com.fenlelia.jump2bot.bandeja.ui

import com.fenlelia.jump2bot.bandeja.logica.ErrorHuella

/** Fallo de la huella al abrir la pantalla con bandeja. */
internal suspend fun fallarHuella(modelo: BandejaModelo, error: ErrorHuella) {
    // This shares alFallarHuella with the password button; the caller picks the ErrorHuella.
    modelo.alFallarHuella(error)
}
