package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.Numero

/**
 * Suspending, so it is callable only inside a coroutine.
 */
internal suspend fun guardarEtiquetaNumero(
    modelo: NumerosModelo,
    numero: Numero,
) {
    modelo.guardarEtiqueta(numero)
}
