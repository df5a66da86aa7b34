package com.fenlelia.jump2bot.bandeja.ui

import javax.crypto.Cipher

/** Desbloqueo con huella de la pantalla con bandeja. */
internal suspend fun desbloquearConHuella(modelo: BandejaModelo, cipher: Cipher) {
    modelo.alDesbloquear(cipher)
}
