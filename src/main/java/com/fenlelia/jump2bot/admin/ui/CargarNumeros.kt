package com.fenlelia.jump2bot.admin.ui

/** Corrutina que carga los números al abrir la pantalla. */
internal suspend fun cargarNumeros(modelo: NumerosModelo) {
    // Same modelo.cargar() call as the retry coroutine. Only the trigger differs.
    modelo.cargar()
}
