/*
 * Hands the codigo string unchanged to the model's escribirCodigo.
 */
package com.fenlelia.jump2bot.admin.ui

fun EscribirCodigoRef(modelo: AjustesModelo, codigo: String) {
    modelo.escribirCodigo(codigo)
}
