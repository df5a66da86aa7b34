/*
 * Suspending wrapper that forwards to the model's cargar and adds nothing else.
 */
package com.fenlelia.jump2bot.admin.ui

private suspend fun cargarAjustes(modelo: AjustesModelo) {
    modelo.cargar()
}
