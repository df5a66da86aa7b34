package com.fenlelia.jump2bot.admin.ui

import android.content.Context
import com.fenlelia.jump2bot.avisos.datos.Fcm

/**
 * Behaves like [activarAvisos]: both pass AjustesModelo.activarAvisos the same token lambda.
 */
suspend fun activarAvisosTrasPermiso(modelo: AjustesModelo, context: Context) {
    // `token` es `suspend`: va por `activarAvisos` (la lambda), no por referencia.
    modelo.activarAvisos { Fcm.token(context) }
}
