/*
 * Calls the model's olvidarRecuperacion with no arguments and returns nothing.
 */
package com.fenlelia.jump2bot.admin.ui

fun OlvidarRecuperacionRef(modelo: AjustesModelo) {
    modelo.olvidarRecuperacion()
}
