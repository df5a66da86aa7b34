package com.fenlelia.jump2bot.comun.logica

/**
 * Enlace a la política de privacidad de la web, en el idioma de la app.
 */
fun enlacePrivacidad(idioma: String): String =
    if (idioma == "en") "https://sitio.example/en/privacy" else "https://sitio.example/privacidad"
