package com.fenlelia.jump2bot.comun

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Abre [url] en el navegador. Si no hay ninguna app que sepa abrirla, no hace nada.
 */
fun abrirWeb(context: Context, url: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (_: ActivityNotFoundException) {
        // Sin navegador no hay nada que abrir.
    }
}
