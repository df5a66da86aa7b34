package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.Numero
import com.fenlelia.jump2bot.admin.logica.Telefono

/** Corrutina que confirma el número con su teléfono. */
internal suspend fun confirmarNumero(modelo: NumerosModelo, numero: Numero, telefono: Telefono?) {
    // Telefono may be null here, unlike the non-null one in the card variant.
    modelo.confirmar(numero, telefono)
}
