/*
 * Suspending extension that forwards an AccionLinea and its ResumenLinea unchanged to
 * ReceptorModelo's pedirAccion, returning its result.
 */
package com.fenlelia.jump2bot.receptor.ui

import com.fenlelia.jump2bot.receptor.logica.AccionLinea
import com.fenlelia.jump2bot.receptor.logica.ResumenLinea

suspend fun ReceptorModelo.pedirAccionLinea(accion: AccionLinea, linea: ResumenLinea) =
    pedirAccion(accion, linea)
