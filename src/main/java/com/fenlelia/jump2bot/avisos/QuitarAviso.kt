package com.fenlelia.jump2bot.avisos

import android.app.NotificationManager
import android.content.Context

/**
 * Quita la notificación que se muestra para el número [numero]. Las pone Firebase Messaging con el
 * id del número como etiqueta (y 0 como id).
 */
fun quitarAviso(context: Context, numero: String) {
    context.getSystemService(NotificationManager::class.java)?.cancel(numero, 0)
}
