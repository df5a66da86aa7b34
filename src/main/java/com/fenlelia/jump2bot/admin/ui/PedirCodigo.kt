package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.Numero

/**
 * Suspending; the number is passed straight through to the model unchanged.
 */
internal suspend fun pedirCodigo(modelo: NumerosModelo, numero: Numero) {
    modelo.pedirCodigo(numero)
}
