package com.fenlelia.jump2bot.bandeja.ui

import com.fenlelia.jump2bot.bandeja.logica.ErrorHuella

/** "Usar contraseña" de la pantalla con bandeja. */
internal suspend fun fallarContrasenaEnBandeja(modelo: BandejaModelo) {
    // Choosing the password is reported as a fingerprint failure with CONTRASENA, through the same
    // handler.
    modelo.alFallarHuella(ErrorHuella.CONTRASENA)
}
