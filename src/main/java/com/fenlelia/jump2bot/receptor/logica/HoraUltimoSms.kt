package com.fenlelia.jump2bot.receptor.logica

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** La hora corta, en [zona] e [idioma], del último SMS; `null` si aún no llegó ninguno. */
fun horaUltimoSms(ultimo: Instant?, zona: ZoneId, idioma: Locale): String? =
    ultimo?.let {
        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(idioma).withZone(zona).format(it)
    }
