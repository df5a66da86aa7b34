package com.fenlelia.jump2bot.admin.logica

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

/** El margen en casillas que manda la norma del QR. */
internal const val MARGEN_QR = 4

/** El texto hecho matriz de casillas (`true` = casilla negra), sin margen. */
internal fun matrizQr(texto: String): List<List<Boolean>> {
    // The ByteMatrix is indexed column first, x then y. The rows here are built along y.
    val qr = Encoder.encode(texto, ErrorCorrectionLevel.M).matrix
    return List(qr.height) { y ->
        List(qr.width) { x ->
            qr[x, y].toInt() == 1
        }
    }
}
