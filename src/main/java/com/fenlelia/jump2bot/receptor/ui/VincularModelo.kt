/*
 * Suspending extension on ReceptorModelo that delegates straight to vincular, returning its
 * result.
 */
package com.fenlelia.jump2bot.receptor.ui

suspend fun ReceptorModelo.vincularModelo() = vincular()
