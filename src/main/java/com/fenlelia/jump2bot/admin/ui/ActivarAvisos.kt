package com.fenlelia.jump2bot.admin.ui

import android.content.Context
import com.fenlelia.jump2bot.avisos.datos.Fcm

suspend fun activarAvisos(modelo: AjustesModelo, context: Context) {
    // The token is passed as a lambda, so Fcm.token runs only if activarAvisos calls it.
    modelo.activarAvisos { Fcm.token(context) }
}
