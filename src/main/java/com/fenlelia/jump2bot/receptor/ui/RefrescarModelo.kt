/*
 * Suspending extension on ReceptorModelo that delegates directly to refrescar and returns its
 * result.
 */
package com.fenlelia.jump2bot.receptor.ui

suspend fun ReceptorModelo.refrescarModelo() = refrescar()
