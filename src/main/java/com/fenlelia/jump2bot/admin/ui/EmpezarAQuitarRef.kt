/*
 * Calls the model's empezarAQuitar with no arguments and returns nothing.
 */
package com.fenlelia.jump2bot.admin.ui

fun EmpezarAQuitarRef(modelo: AjustesModelo) {
    modelo.empezarAQuitar()
}
