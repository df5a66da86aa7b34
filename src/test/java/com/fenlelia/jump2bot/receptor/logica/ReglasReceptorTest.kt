/*
 * Checks the receiver's pure rules with fixed data: which linked line takes an SMS from a
 * subscription, how the line list is edited, which actions each line state offers, how lines map
 * to SIMs, how pairing codes are read, and how each server reply, or its absence, becomes a result
 * value.
 */
package com.fenlelia.jump2bot.receptor.logica

import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Las reglas puras del receptor: líneas, códigos y respuestas del servidor. */
class ReglasReceptorTest {

    /**
     * An unlinked line gets an empty token, a linked one "t" plus its id, and the number ends in
     * the slot, so linea("a", 3, 0) has token "ta" and number "+34600000000".
     */
    private fun linea(id: String, sub: Int, slot: Int = 0, vinculada: Boolean = true) =
        Linea(id, if (vinculada) "t$id" else "", "+3460000000$slot", "L$id", slot, sub, vinculada)

    /**
     * a and b use different subscriptions (3, 5) and slots (0, 1), each matching one entry of
     * sims.
     */
    private val a = linea("a", 3, 0)
    private val b = linea("b", 5, 1)
    private val sims = listOf(Sim(3, 0, "Uno"), Sim(5, 1, "Dos"))

    @Test
    fun eligeLaLineaDeCadaSms() {
        assertEquals(b, elegirLinea(listOf(a, b), 5))
        assertNull(elegirLinea(listOf(a), 5)) // otra SIM con línea propia
        assertNull(elegirLinea(listOf(a, b), 7))
        assertNull(elegirLinea(listOf(a.copy(vinculada = false)), 3))
        // With no subscription, the only linked line is chosen. With two linked lines, as on the
        // next line, the result is null.
        assertEquals(a, elegirLinea(listOf(a, b.copy(vinculada = false)), SIN_SUSCRIPCION))
        assertNull(elegirLinea(listOf(a, b), SIN_SUSCRIPCION))
        val sinSuscripcion = linea("c", SIN_SUSCRIPCION)
        // A line saved without a subscription takes messages from any subscription, here 9.
        assertEquals(sinSuscripcion, elegirLinea(listOf(sinSuscripcion), 9))
    }

    @Test
    fun sustituyeDesvinculaYQuitaLineas() {
        val nueva = linea("n", 3, 0)
        // nueva shares subscription 3 and slot 0 with a, so a is dropped and nueva goes last.
        assertEquals(listOf(b, nueva), conLinea(listOf(a, b), nueva))
        assertEquals(a, lineaSustituida(listOf(a, b), nueva))
        assertNull(lineaSustituida(listOf(b), nueva))
        // Unlinking keeps the line but clears its token and flag. Removing deletes it.
        assertEquals(listOf(a.copy(vinculada = false, token = ""), b), desvincular(listOf(a, b), "a"))
        assertEquals(listOf(b), quitar(listOf(a, b), "a"))
    }

    @Test
    fun accionesYConfirmaciones() {
        assertEquals(listOf(AccionLinea.DESVINCULAR), accionesDe(true))
        assertEquals(listOf(AccionLinea.VOLVER_A_VINCULAR, AccionLinea.QUITAR), accionesDe(false))
        // Unlinking asks for confirmation even with 0. Removing asks with 2 but not with 0.
        // Relinking never asks.
        assertTrue(pideConfirmacion(AccionLinea.DESVINCULAR, 0))
        assertTrue(pideConfirmacion(AccionLinea.QUITAR, 2))
        assertFalse(pideConfirmacion(AccionLinea.QUITAR, 0))
        assertFalse(pideConfirmacion(AccionLinea.VOLVER_A_VINCULAR, 4))
    }

    @Test
    fun simDeLaLineaYSimPropuesta() {
        assertEquals(sims[1], simDe(sims, b))
        // Subscription 99 matches no SIM, so the slot decides. With slot 7, nothing matches.
        assertEquals(sims[1], simDe(sims, linea("x", 99, 1))) // por ranura
        assertNull(simDe(sims, linea("x", 99, 7)))
        // The first SIM without a linked line is proposed. With both SIMs taken, the first is
        // still proposed.
        assertEquals(sims[1], simPropuesta(sims, listOf(a)))
        assertEquals(sims[0], simPropuesta(sims, listOf(a.copy(vinculada = false), b)))
        assertEquals(sims[0], simPropuesta(sims, listOf(a, b)))
        assertNull(simPropuesta(emptyList(), listOf(a)))
    }

    @Test
    fun leeCodigosEscritosYQr() {
        // Spaces and hyphens are dropped and letters uppercased. Exactly eight letters or digits
        // must remain, so seven, nine or an underscore give null.
        assertEquals("ABCD2345", codigoEscrito(" abcd-2345 "))
        assertEquals("ABCD2345", codigoEscrito("AB CD 23 45"))
        assertNull(codigoEscrito("ABC-234"))
        assertNull(codigoEscrito("ABCD23456"))
        assertNull(codigoEscrito("ABCD_234"))
        assertEquals("ABCD2345", codigoDelQr("jump2bot://vincular?codigo=ABCD2345"))
        assertNull(codigoDelQr("https://example.com/?codigo=ABCD2345"))
        assertNull(codigoDelQr("jump2bot://vincular?codigo=ABC"))
        assertNull(codigoDelQr(null))
    }

    @Test
    fun respuestasDeVinculacion() {
        val bien = """{"token":"t","device_id":"d1","phone_number":{"id":"n1","e164":"+34600","label":"Ventas"}}"""
        // The phone_number id in the body is not kept.
        assertEquals(
            ResultadoVinculacion.Vinculado(RespuestaVincular("t", "d1", NumeroDelTelefono("+34600", "Ventas"))),
            interpretarVinculacion(RespuestaHttp.Http(200, bien)),
        )
        fun fallo(r: RespuestaHttp) = (interpretarVinculacion(r) as ResultadoVinculacion.Fallo).motivo
        // The error key in the body picks the reason. No reply means no connection, and a bare 500
        // is unexpected.
        assertEquals(MotivoFallo.CODIGO_INVALIDO, fallo(RespuestaHttp.Http(404, """{"error":"vinculacion.codigo_invalido"}""")))
        assertEquals(MotivoFallo.DEMASIADOS_INTENTOS, fallo(RespuestaHttp.Http(429, """{"error":"vinculacion.demasiados_intentos"}""")))
        assertEquals(MotivoFallo.SIN_CONEXION, fallo(RespuestaHttp.SinRespuesta))
        assertEquals(MotivoFallo.INESPERADO, fallo(RespuestaHttp.Http(500, "")))
    }

    @Test
    fun respuestasDeSubidaYLatido() {
        // 401 means the phone was unlinked. 503 or no reply mean the upload is retried.
        assertEquals(ResultadoSubida.Aceptados(listOf("1", "2")), interpretarSubida(RespuestaHttp.Http(200, """{"accepted":["1","2"]}""")))
        assertEquals(ResultadoSubida.Desvinculado, interpretarSubida(RespuestaHttp.Http(401, "")))
        assertEquals(ResultadoSubida.Rechazado, interpretarSubida(RespuestaHttp.Http(422, """{"error":"peticion.invalida"}""")))
        assertEquals(ResultadoSubida.Reintentar, interpretarSubida(RespuestaHttp.Http(503, "")))
        assertEquals(ResultadoSubida.Reintentar, interpretarSubida(RespuestaHttp.SinRespuesta))
        // 204 succeeds and 401 means unlinked. No reply gives no data or no connection.
        assertEquals(ResultadoLatido.Vinculado, interpretarLatido(RespuestaHttp.Http(204, "")))
        assertEquals(ResultadoLatido.Desvinculado, interpretarLatido(RespuestaHttp.Http(401, "")))
        assertEquals(ResultadoLatido.SinDatos, interpretarLatido(RespuestaHttp.SinRespuesta))
        assertEquals(ResultadoDesvincularse.HECHO, interpretarDesvincularse(RespuestaHttp.Http(204, "")))
        assertEquals(ResultadoDesvincularse.SIN_CONEXION, interpretarDesvincularse(RespuestaHttp.SinRespuesta))
        assertEquals(ResultadoDesvincularse.FALLO, interpretarDesvincularse(RespuestaHttp.Http(500, "")))
    }
}
