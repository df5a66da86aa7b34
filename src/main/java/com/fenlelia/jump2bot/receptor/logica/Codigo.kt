package com.fenlelia.jump2bot.receptor.logica

/** Lo que lleva delante el código en el QR de vinculación. */
const val PREFIJO_QR = "jump2bot://vincular?codigo="

/**
 * El código escrito, en mayúsculas y sin espacios ni guiones; `null` si no quedan
 * 8 caracteres de A-Z y 0-9 (mal escrito).
 */
fun codigoEscrito(texto: String): String? =
    texto.uppercase().filterNot { it.isWhitespace() || it == '-' }
        .takeIf { Regex("[A-Z0-9]{8}").matches(it) }

/** El código que lleva el QR de vinculación, o `null` si el QR no es de vinculación. */
fun codigoDelQr(texto: String?): String? =
    texto?.takeIf { it.startsWith(PREFIJO_QR) }?.let { codigoEscrito(it.removePrefix(PREFIJO_QR)) }
