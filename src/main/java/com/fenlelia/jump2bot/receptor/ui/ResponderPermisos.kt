/*
 * Suspending extension that calls ReceptorModelo's alResponderPermisos with no arguments and
 * returns its result.
 */
package com.fenlelia.jump2bot.receptor.ui

suspend fun ReceptorModelo.responderPermisos() = alResponderPermisos()
