package com.fenlelia.jump2bot.bandeja.logica

/** Con huella guardada se pide desbloquear; si no, basta la sesión; sin ella, a entrar. */
fun apertura(hayToken: Boolean, hayTokenHuella: Boolean) = when {
    // Checked first, so a fingerprint token wins even without a session token.
    hayTokenHuella -> Apertura.DESBLOQUEAR
    hayToken -> Apertura.DENTRO
    else -> Apertura.ENTRAR
}

/** Qué hacer tras un error del lector y qué aviso mostrar, si alguno. */
fun trasError(error: ErrorHuella): Decision = when (error) {
    // Cancel, lockout and other errors keep the reader; the rest fall back to password.
    ErrorHuella.CANCELADO -> Decision(TrasError.SEGUIR, null)
    ErrorHuella.BLOQUEO -> Decision(TrasError.SEGUIR, AvisoHuella.BLOQUEO)
    ErrorHuella.OTRO -> Decision(TrasError.SEGUIR, AvisoHuella.OTRO)
    ErrorHuella.CONTRASENA -> Decision(TrasError.CONTRASENA, null)
    ErrorHuella.SIN_HUELLA -> Decision(TrasError.CONTRASENA, AvisoHuella.SIN_HUELLA)
    ErrorHuella.HUELLAS_CAMBIADAS -> Decision(TrasError.CONTRASENA, AvisoHuella.HUELLAS_CAMBIADAS)
}

/** Estado del interruptor de la huella en ajustes. */
fun interruptorHuella(puede: Boolean, activada: Boolean): Interruptor = when {
    // Checked before puede, so an activated fingerprint shows ACTIVADA even if unusable now.
    activada -> Interruptor.ACTIVADA
    puede -> Interruptor.DESACTIVADA
    else -> Interruptor.NO_DISPONIBLE
}

/** Se ofrece la huella sólo si se puede usar, no está activada y no se rechazó antes. */
fun ofrecerHuella(puede: Boolean, activada: Boolean, rechazada: Boolean) =
    puede && !activada && !rechazada
