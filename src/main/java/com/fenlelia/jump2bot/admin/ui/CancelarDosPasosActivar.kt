/*
 * Forwards to the model's cancelarDosPasos, the same call CancelarDosPasosQuitar makes.
 */
package com.fenlelia.jump2bot.admin.ui

fun CancelarDosPasosActivar(modelo: AjustesModelo) {
    modelo.cancelarDosPasos()
}
