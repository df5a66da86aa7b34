package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.Numero

/**
 * File-private suspend function, so it is callable only from this file and only inside a
 * coroutine.
 */
internal suspend fun guardarEtiquetaNumero(
    modelo: NumerosModelo,
    numero: Numero,
) {
    modelo.guardarEtiqueta(numero)
}
