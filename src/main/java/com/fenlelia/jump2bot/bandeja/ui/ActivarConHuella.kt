package com.fenlelia.jump2bot.bandeja.ui

import javax.crypto.Cipher

/** Activación de la bandeja con huella. */
internal suspend fun activarConHuella(modelo: BandejaModelo, cipher: Cipher) {
    modelo.alActivar(cipher)
}
