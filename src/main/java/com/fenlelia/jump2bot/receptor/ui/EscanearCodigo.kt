/*
 * Passes a scanned ML Kit barcode's raw value, which may be null, on to alEscanear.
 */
package com.fenlelia.jump2bot.receptor.ui

import com.google.mlkit.vision.barcode.common.Barcode

suspend fun ReceptorModelo.escanearCodigo(codigo: Barcode) = alEscanear(codigo.rawValue)
