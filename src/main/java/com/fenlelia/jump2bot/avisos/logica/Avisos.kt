package com.fenlelia.jump2bot.avisos.logica

// Las reglas de los avisos: qué mostrar en la tarjeta, qué hacer al activarlos y qué mandar.

/** La suscripción que se manda al servidor; sin token (vacío o en blanco) no hay ninguna. */
fun suscripcionDe(token: String): SuscripcionFcm? = token.takeUnless { it.isBlank() }?.let { SuscripcionFcm(it) }

/**
 * El estado de los avisos: sin el [sistema] (FCM en el servidor y en el móvil) no hay avisos; con
 * ellos encendidos en la [cuenta] llegan si Android los tiene [permitidas], y si no faltan los
 * permisos; apagados en la cuenta, están desactivados.
 */
fun estadoAvisos(sistema: Boolean, cuenta: Boolean, permitidas: Boolean): EstadoAvisos = when {
    !sistema -> EstadoAvisos.NO_DISPONIBLE
    !cuenta -> EstadoAvisos.DESACTIVADOS
    permitidas -> EstadoAvisos.ACTIVADOS
    else -> EstadoAvisos.SIN_PERMISO
}

/**
 * Qué hace el botón de activar: con las notificaciones permitidas basta con registrar el token;
 * si no, se pide el permiso mientras se pueda preguntar, y si no, se abren los ajustes de Android.
 */
fun pasoAlActivar(permitidas: Boolean, puedePreguntar: Boolean): PasoActivar = when {
    permitidas -> PasoActivar.REGISTRAR
    puedePreguntar -> PasoActivar.PEDIR_PERMISO
    else -> PasoActivar.ABRIR_AJUSTES
}

/** El texto de la tarjeta: encendidos, apagados, o bloqueados si solo queda ir a los ajustes. */
fun textoAvisos(estado: EstadoAvisos, paso: PasoActivar): TextoAvisos = when {
    estado == EstadoAvisos.ACTIVADOS -> TextoAvisos.ENCENDIDOS
    paso == PasoActivar.ABRIR_AJUSTES -> TextoAvisos.BLOQUEADOS
    else -> TextoAvisos.APAGADOS
}

/** El id del número que trae el extra de una notificación tocada; nulo si falta o está en blanco. */
fun idDeNumero(extra: String?): String? = extra?.takeUnless { it.isBlank() }
