/*
 * Hands the actual string unchanged to the model's escribirActualDosPasos.
 */
package com.fenlelia.jump2bot.admin.ui

fun EscribirActualDosPasosRef(modelo: AjustesModelo, actual: String) {
    modelo.escribirActualDosPasos(actual)
}
