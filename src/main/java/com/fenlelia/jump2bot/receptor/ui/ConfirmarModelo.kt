/*
 * Suspending extension on ReceptorModelo that calls confirmar and returns its result.
 */
package com.fenlelia.jump2bot.receptor.ui

suspend fun ReceptorModelo.confirmarModelo() = confirmar()
