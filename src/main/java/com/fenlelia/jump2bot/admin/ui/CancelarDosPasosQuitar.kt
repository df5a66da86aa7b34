/*
 * Forwards to the model's cancelarDosPasos, the same body as CancelarDosPasosActivar.
 */
package com.fenlelia.jump2bot.admin.ui

fun CancelarDosPasosQuitar(modelo: AjustesModelo) {
    modelo.cancelarDosPasos()
}
