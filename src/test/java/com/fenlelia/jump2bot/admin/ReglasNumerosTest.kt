/*
 * Plain JVM tests for the pure rules behind the numbers tab and its pairing QR. They check number
 * state and filtering, the silent-phone threshold and the new-number and edit requests, down to
 * normalisation, length caps and the default colour. They also check the readable pairing code,
 * and read the generated QR matrix back with ZXing's decoder to confirm it carries the same
 * payload.
 */
package com.fenlelia.jump2bot.admin

import com.fenlelia.jump2bot.admin.logica.*
import com.google.zxing.qrcode.decoder.Decoder
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Las reglas puras de la pestaña de números (Numeros.kt) y el QR de vinculación (Qr.kt). */
class ReglasNumerosTest {
    /**
     * The fixture number always has the same E.164 value; only id, status, label and colour vary.
     */
    private fun numero(id: String, status: String = "active", label: String = "Ventas", color: String? = null) =
        Numero(id, "+34600111222", label, status, color)

    /**
     * The phone's id is derived from its number id, so `telefonoDe` results can be checked by id.
     */
    private fun telefono(numeroId: String, visto: String) = Telefono("d-$numeroId", numeroId, "Pixel 8", visto)

    @Test
    fun estadoListaYTelefono() {
        // "pending" maps to waiting and "active" to active, while "released" has no state at all.
        assertEquals(EstadoNumero.ESPERANDO, estadoDe(numero("a", "pending")))
        assertEquals(EstadoNumero.ACTIVO, estadoDe(numero("a", "active")))
        assertNull(estadoDe(numero("a", "released")))
        // `vigentes` drops released numbers and keeps the others in their original order.
        assertEquals(listOf("a", "c"), vigentes(listOf(numero("a"), numero("b", "released"), numero("c", "pending"))).map { it.id })
        val telefonos = listOf(telefono("a", "x"), telefono("b", "y"))
        assertEquals("d-b", telefonoDe("b", telefonos)?.id)
        assertNull(telefonoDe("c", telefonos))
    }

    @Test
    fun noReportaTrasTresHoras() {
        val ahora = Instant.parse("2024-03-10T15:00:00Z")
        // Four hours of silence counts as not reporting.
        assertTrue(noReporta(telefono("a", "2024-03-10T11:00:00Z"), ahora))
        // The +02:00 offset puts this at 11:59 UTC, three hours and one minute before `ahora`, so
        // the offset is honoured.
        assertTrue(noReporta(telefono("a", "2024-03-10T13:59:00+02:00"), ahora))
        // One hour ago is fine; a time after `ahora` is not flagged, and an unparseable "ayer" is
        // not flagged either.
        assertFalse(noReporta(telefono("a", "2024-03-10T14:00:00Z"), ahora))
        assertFalse(noReporta(telefono("a", "2024-03-10T19:00:00Z"), ahora))
        assertFalse(noReporta(telefono("a", "ayer"), ahora))
    }

    @Test
    fun altaYCambios() {
        // Spaces, parentheses, dashes and dots are stripped from the number, and the label is
        // trimmed.
        assertEquals(NumeroNuevo("+34600112233", "Ventas"), peticionNumero(" +34 (600) 11-22.33 ", "  Ventas "))
        // "+" followed by 30 ones is capped at 24 characters, and a 70-character label at 60.
        assertEquals(24, peticionNumero("+" + "1".repeat(30), "x".repeat(70))?.e164?.length)
        assertEquals(60, peticionNumero("+1", "x".repeat(70))?.label?.length)
        // A number with no digits left gives null, and so does a blank label.
        assertNull(peticionNumero(" - ", "Ventas"))
        assertNull(peticionNumero("+34600", "  "))

        val n = numero("a")
        // A label that matches once trimmed is not a change.
        assertEquals(Edicion.SinCambios, cambiosNumero(n, " Ventas "))
        // Sin color guardado se ve morado: elegir morado no es un cambio.
        assertEquals(Edicion.SinCambios, cambiosNumero(n, "Ventas", "morado"))
        assertEquals(Edicion.SinCambios, cambiosNumero(numero("a", color = "rojo"), "Ventas", "rojo"))
        assertEquals(Edicion.Invalida(ErrorAdmin.CAMPOS_VACIOS), cambiosNumero(n, "  ", "rojo"))
        // Only the label changed, so colour is null; morado is the shown default, so picking it
        // counts as no colour change.
        assertEquals(Edicion.Mandar(CambiosNumero("Cobros", null)), cambiosNumero(n, "Cobros ", "morado"))
        assertEquals(Edicion.Mandar(CambiosNumero(null, "rojo")), cambiosNumero(n, "Ventas", "rojo"))
    }

    @Test
    fun codigoLegibleYQr() {
        // An 8-character code is split 4–4 with a dash; a 3-character code is returned unchanged.
        assertEquals("ABCD-2345", codigoLegible("ABCD2345"))
        assertEquals("ABC", codigoLegible("ABC"))
        val carga = "jump2bot://vincular?codigo=ABCD2345"
        val matriz = matrizQr(carga)
        // The matrix is square: its row count equals its column count.
        assertEquals(matriz.size, matriz[0].size)
        // The matrix is copied row by row into a `BooleanArray` grid for ZXing's `Decoder`, which
        // must read back the exact payload.
        val leido = Decoder().decode(Array(matriz.size) { y -> BooleanArray(matriz.size) { x -> matriz[y][x] } })
        assertEquals(carga, leido.text)
    }
}
