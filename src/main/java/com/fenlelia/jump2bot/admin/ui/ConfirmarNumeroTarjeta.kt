package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.Numero
import com.fenlelia.jump2bot.admin.logica.Telefono

/** Corrutina que confirma el número desde la tarjeta. */
internal suspend fun confirmarNumeroTarjeta(modelo: NumerosModelo, numero: Numero, telefono: Telefono) {
    // Requires a non-null Telefono. Otherwise it makes the same call as confirmarNumero.
    modelo.confirmar(numero, telefono)
}
