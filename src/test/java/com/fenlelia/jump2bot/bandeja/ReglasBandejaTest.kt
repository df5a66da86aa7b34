/*
 * Unit tests for the pure inbox and fingerprint rules, plus errorDe from the UI layer. A fixed
 * Madrid clock keeps the date ranges deterministic. The tests pin the /sms query string, the
 * instant range for each period, and how new and older pages merge into a Bandeja. They also cover
 * how login responses and error bodies map to results and Motivo values, login input cleanup and
 * length limits, and which day a timestamp falls on. The last test covers the fingerprint
 * decisions for opening, errors, the toggle, the offer and the platform error codes.
 */
package com.fenlelia.jump2bot.bandeja

import android.hardware.biometrics.BiometricPrompt as BP
import com.fenlelia.jump2bot.bandeja.logica.*
import com.fenlelia.jump2bot.bandeja.ui.errorDe
import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Las reglas puras de la bandeja y de la huella. */
class ReglasBandejaTest {
    private val madrid = ZoneId.of("Europe/Madrid")
    /**
     * Madrid is UTC+1 on this date, so local midnight on 10 March is 2024-03-09T23:00Z, the start
     * of HOY below.
     */
    private val ahora = ZonedDateTime.of(2024, 3, 10, 15, 30, 0, 0, madrid)
    private fun sms(id: Long) = Sms(id, "n1", "+15551234567", "cuerpo $id", "2024-03-10T10:00:00Z")
    private fun http(codigo: Int, cuerpo: String) = RespuestaHttp.Http(codigo, cuerpo)

    @Test
    fun rutaYRango() {
        assertEquals("/sms", rutaSms(Filtros(), ahora = ahora))
        // AYER sets since to yesterday's midnight and until to today's. The search text is
        // trimmed, its space becomes '+', and colons are percent-encoded. Parameters follow the
        // order number_id, q, since, until, before, after.
        assertEquals(
            "/sms?number_id=n1&q=hola+mundo&since=2024-03-08T23%3A00%3A00Z&until=2024-03-09T23%3A00%3A00Z&before=7&after=9",
            rutaSms(Filtros("n1", "  hola mundo\n", Periodo.AYER), antes = "7", despues = "9", ahora = ahora),
        )
        // Una búsqueda en blanco no añade q.
        assertEquals("/sms?after=9", rutaSms(Filtros(busqueda = " \t "), despues = "9", ahora = ahora))
        val hoy = Instant.parse("2024-03-09T23:00:00Z")
        assertEquals(Rango(null, null), rangoDe(Periodo.TODO, ahora))
        assertEquals(Rango(hoy, null), rangoDe(Periodo.HOY, ahora))
        assertEquals(Rango(Instant.parse("2024-03-08T23:00:00Z"), hoy), rangoDe(Periodo.AYER, ahora))
        // SIETE_DIAS starts six days before today's midnight, so local 4 to 10 March make seven
        // days including today. TREINTA_DIAS starts 29 days back: 10 February to 10 March in 2024
        // is 30 days.
        assertEquals(Rango(Instant.parse("2024-03-03T23:00:00Z"), null), rangoDe(Periodo.SIETE_DIAS, ahora))
        assertEquals(Rango(Instant.parse("2024-02-09T23:00:00Z"), null), rangoDe(Periodo.TREINTA_DIAS, ahora))
    }

    @Test
    fun nuevosYAnteriores() {
        // Messages are held newest first, and c4 is the cursor kept for loading older ones.
        val b = Bandeja(listOf(sms(5), sms(4)), "c4")
        // Los nuevos entran arriba, sin repetir, y el cursor sigue siendo el de la bandeja.
        assertEquals(Bandeja(listOf(sms(7), sms(6), sms(5), sms(4)), "c4"), conNuevos(b, PaginaSms(listOf(sms(6), sms(7), sms(5)), null)))
        // Con cursor no cupieron todos: la bandeja pasa a ser esa página.
        assertEquals(Bandeja(listOf(sms(9)), "c9"), conNuevos(b, PaginaSms(listOf(sms(9)), "c9")))
        // Older messages are appended without repeating id 4, and the page's null cursor replaces
        // c4.
        assertEquals(Bandeja(listOf(sms(5), sms(4), sms(3)), null), conAnteriores(b, PaginaSms(listOf(sms(4), sms(3)), null)))
        // The cursor for new messages is the id of the top message, 5, as text.
        assertEquals("5", cursorNuevos(b))
    }

    @Test
    fun loginYMotivos() {
        // A 200 with a non-blank token signs in even with extra JSON fields. A blank token or a
        // non-JSON body gives INESPERADO.
        assertEquals(ResultadoLogin.Dentro("t1"), interpretarLogin(http(200, """{"token":"t1","x":1}""")))
        assertEquals(ResultadoLogin.Fallo(Motivo.INESPERADO), interpretarLogin(http(200, """{"token":" "}""")))
        assertEquals(ResultadoLogin.Fallo(Motivo.INESPERADO), interpretarLogin(http(200, "nada")))
        // A 401 is split by its error key: login.falta_codigo asks for the code, and invalid
        // credentials are a failure.
        assertEquals(ResultadoLogin.PideCodigo, interpretarLogin(http(401, """{"error":"login.falta_codigo"}""")))
        assertEquals(ResultadoLogin.Fallo(Motivo.CREDENCIALES), interpretarLogin(http(401, """{"error":"login.credenciales_invalidas"}""")))
        assertEquals(ResultadoLogin.Fallo(Motivo.SIN_CONEXION), interpretarLogin(RespuestaHttp.SinRespuesta))
        assertEquals(Motivo.CODIGO_INVALIDO, motivoDe(http(401, """{"error":"login.codigo_invalido"}""")))
        assertEquals(Motivo.DEMASIADOS_INTENTOS, motivoDe(http(422, """{"error":"login.demasiados_intentos"}""")))
        assertEquals(Motivo.SIN_ORGANIZACION, motivoDe(http(403, """{"error":"permiso.sin_organizacion"}""")))
        // A 422 with no error key falls back to DATOS_INVALIDOS, while an unknown key on a 500 is
        // INESPERADO.
        assertEquals(Motivo.DATOS_INVALIDOS, motivoDe(http(422, "")))
        assertEquals(Motivo.INESPERADO, motivoDe(http(500, """{"error":"otra"}""")))
    }

    @Test
    fun peticionYBusqueda() {
        // The username is trimmed but the password is kept exactly, spaces included. The code
        // loses all whitespace, so ' 123 456 ' becomes 123456, and a blank code becomes null.
        assertEquals(PeticionLogin("ana", " clave ", codigo = null), peticionLogin("  ana ", " clave ", null))
        assertEquals(PeticionLogin("ana", "c", codigo = "123456"), peticionLogin("ana", "c", " 123 456 "))
        assertNull(peticionLogin("ana", "c", "  ")!!.codigo)
        // A blank username or an empty password yields no request at all.
        assertNull(peticionLogin("   ", "c", null))
        assertNull(peticionLogin("ana", "", null))
        // Long input is cut: the username to 254 characters and the password to 128.
        assertEquals(254, peticionLogin("a".repeat(300), "c", null)!!.username.length)
        assertEquals(128, peticionLogin("a", "c".repeat(200), null)!!.password.length)
        // The NUL between the words ends up as a single space, and the ends are trimmed.
        assertEquals("hola mundo", limpiarBusqueda("\t hola\u0000mundo \n"))
        // Cut at 99 characters, the trailing ' b' is dropped and only the 99 a's remain.
        assertEquals("a".repeat(99), limpiarBusqueda(" " + "a".repeat(99) + " b"))
    }

    @Test
    fun diaDeUnMensaje() {
        // Today is 9 March in a fixed -05:00 zone, so 01:00Z on the 10th is still 20:00 on the
        // 9th, hence HOY.
        val zona = ZoneId.of("-05:00")
        val hoy = LocalDate.of(2024, 3, 9)
        assertEquals(Dia.HOY, diaDe("2024-03-10T01:00:00Z", zona, hoy))
        // An explicit offset in the string is honoured when finding the day.
        assertEquals(Dia.AYER, diaDe("2024-03-08T12:00:00-05:00", zona, hoy))
        assertEquals(Dia.OTRO, diaDe("2024-03-07T12:00:00Z", zona, hoy))
        // A day after today is OTRO, never HOY.
        assertEquals(Dia.OTRO, diaDe("2024-03-11T12:00:00Z", zona, hoy))
        assertNull(diaDe("ayer", zona, hoy))
        // A timestamp with no zone or offset is rejected with null, just like text that is not a
        // date.
        assertNull(diaDe("2024-03-09T10:00:00", zona, hoy))
    }

    @Test
    fun reglasDeLaHuella() {
        // Whenever a fingerprint token exists the app opens on DESBLOQUEAR, even if a plain token
        // exists too.
        assertEquals(Apertura.ENTRAR, apertura(hayToken = false, hayTokenHuella = false))
        assertEquals(Apertura.DENTRO, apertura(hayToken = true, hayTokenHuella = false))
        assertEquals(Apertura.DESBLOQUEAR, apertura(hayToken = false, hayTokenHuella = true))
        assertEquals(Apertura.DESBLOQUEAR, apertura(hayToken = true, hayTokenHuella = true))

        val seguir = TrasError.SEGUIR
        val clave = TrasError.CONTRASENA
        // Of these six cases, cancel, lockout and other errors stay on the reader, while the
        // remaining three send the user to the password. Every case except CANCELADO and
        // CONTRASENA carries a notice.
        assertEquals(Decision(seguir, null), trasError(ErrorHuella.CANCELADO))
        assertEquals(Decision(seguir, AvisoHuella.BLOQUEO), trasError(ErrorHuella.BLOQUEO))
        assertEquals(Decision(seguir, AvisoHuella.OTRO), trasError(ErrorHuella.OTRO))
        assertEquals(Decision(clave, null), trasError(ErrorHuella.CONTRASENA))
        assertEquals(Decision(clave, AvisoHuella.SIN_HUELLA), trasError(ErrorHuella.SIN_HUELLA))
        assertEquals(Decision(clave, AvisoHuella.HUELLAS_CAMBIADAS), trasError(ErrorHuella.HUELLAS_CAMBIADAS))

        // An active fingerprint shows ACTIVADA even when the device cannot use it now.
        assertEquals(Interruptor.ACTIVADA, interruptorHuella(puede = false, activada = true))
        assertEquals(Interruptor.DESACTIVADA, interruptorHuella(puede = true, activada = false))
        assertEquals(Interruptor.NO_DISPONIBLE, interruptorHuella(puede = false, activada = false))

        // The offer appears only when the device can use it, it is not active, and it was not
        // refused before; each false line breaks one of these.
        assertEquals(true, ofrecerHuella(puede = true, activada = false, rechazada = false))
        assertEquals(false, ofrecerHuella(puede = false, activada = false, rechazada = false))
        assertEquals(false, ofrecerHuella(puede = true, activada = true, rechazada = false))
        assertEquals(false, ofrecerHuella(puede = true, activada = false, rechazada = true))

        // A permanent lockout is treated like having no fingerprints, while unavailable hardware
        // counts as OTRO.
        val mapa = mapOf(
            BP.BIOMETRIC_ERROR_TIMEOUT to ErrorHuella.CANCELADO,
            BP.BIOMETRIC_ERROR_CANCELED to ErrorHuella.CANCELADO,
            BP.BIOMETRIC_ERROR_USER_CANCELED to ErrorHuella.CANCELADO,
            BP.BIOMETRIC_ERROR_LOCKOUT to ErrorHuella.BLOQUEO,
            BP.BIOMETRIC_ERROR_LOCKOUT_PERMANENT to ErrorHuella.SIN_HUELLA,
            BP.BIOMETRIC_ERROR_NO_BIOMETRICS to ErrorHuella.SIN_HUELLA,
            BP.BIOMETRIC_ERROR_HW_NOT_PRESENT to ErrorHuella.SIN_HUELLA,
            BP.BIOMETRIC_ERROR_HW_UNAVAILABLE to ErrorHuella.OTRO,
        )
        // The platform code is in the assertion message, so a wrong mapping reports which code
        // failed.
        mapa.forEach { (codigo, error) -> assertEquals("código $codigo", error, errorDe(codigo)) }
    }
}
