package com.fenlelia.jump2bot.admin.ui

/** Corrutina que vuelve a cargar los números. */
internal suspend fun cargarNumerosAlReintentar(modelo: NumerosModelo) {
    // Retry just repeats the initial load. No state is reset first.
    modelo.cargar()
}
