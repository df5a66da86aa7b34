/*
 * Plain JVM unit tests, with no UI or server, for the pure account-settings rules. `cambiosCuenta`
 * turns the account form into invalid, unchanged or a request carrying only the changed fields,
 * and `peticionActivar` and `peticionQuitar` build two-step requests or return null. `pestanasDe`
 * and `pestanaVisible` pick tabs by role. `errorDe`, `interpretar` and `hecho` map raw HTTP
 * outcomes to `ErrorAdmin` values or `Respuesta` results, and each assertion pins one input to one
 * exact output.
 */
package com.fenlelia.jump2bot.admin

import com.fenlelia.jump2bot.admin.logica.ActivarDosPasos
import com.fenlelia.jump2bot.admin.logica.CambiosCuenta
import com.fenlelia.jump2bot.admin.logica.Edicion
import com.fenlelia.jump2bot.admin.logica.ErrorAdmin
import com.fenlelia.jump2bot.admin.logica.NuevoSecreto
import com.fenlelia.jump2bot.admin.logica.Pestana
import com.fenlelia.jump2bot.admin.logica.QuitarDosPasos
import com.fenlelia.jump2bot.admin.logica.Respuesta
import com.fenlelia.jump2bot.admin.logica.Yo
import com.fenlelia.jump2bot.admin.logica.cambiosCuenta
import com.fenlelia.jump2bot.admin.logica.errorDe
import com.fenlelia.jump2bot.admin.logica.hecho
import com.fenlelia.jump2bot.admin.logica.interpretar
import com.fenlelia.jump2bot.admin.logica.pestanaVisible
import com.fenlelia.jump2bot.admin.logica.pestanasDe
import com.fenlelia.jump2bot.admin.logica.peticionActivar
import com.fenlelia.jump2bot.admin.logica.peticionQuitar
import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Las reglas de Ajustes: los cambios de la cuenta, los dos pasos, las pestañas y las respuestas. */
class ReglasAjustesTest {
    private val yo = Yo("ana", "Ana", "ana@x.example", "admin")

    @Test
    fun cambiosCuentaValidaYMandaSoloLoQueCambia() {
        // A blank email fails as empty fields before the password is even looked at.
        assertEquals(Edicion.Invalida(ErrorAdmin.CAMPOS_VACIOS), cambiosCuenta(yo, "  ", "", "clave"))
        // "corta" is too short for a new password, even with a current password supplied.
        assertEquals(Edicion.Invalida(ErrorAdmin.CONTRASENA_CORTA), cambiosCuenta(yo, "ana@x.example", "corta", "clave"))
        assertEquals(Edicion.SinCambios, cambiosCuenta(yo, " ana@x.example ", "", ""))
        // Changing the email requires the current password.
        assertEquals(Edicion.Invalida(ErrorAdmin.FALTA_CONTRASENA_ACTUAL), cambiosCuenta(yo, "otra@x.example", "", ""))
        // The email goes out trimmed but the current password " clave" is sent exactly as typed;
        // `password` is left unset because it did not change.
        assertEquals(Edicion.Mandar(CambiosCuenta(email = "otra@x.example", actual = " clave")), cambiosCuenta(yo, " otra@x.example", "", " clave"))
        // Only the password changed, so the email field is left unset.
        assertEquals(Edicion.Mandar(CambiosCuenta(password = "larga-nueva", actual = "clave")), cambiosCuenta(yo, "ana@x.example", "larga-nueva", "clave"))
    }

    @Test
    fun peticionesDeDosPasosPidenCodigoYContrasena() {
        val secreto = NuevoSecreto("ABC", "otpauth://totp/x?secret=ABC")
        // Spaces inside the code are removed, so " 123 456 " becomes "123456".
        assertEquals(ActivarDosPasos("ABC", "123456", "clave"), peticionActivar(secreto, " 123 456 ", "clave"))
        // A 20-digit code is cut to its first 16 digits.
        assertEquals("1234567890123456", peticionActivar(secreto, "12345678901234567890", "clave")?.codigo)
        // A blank code or an empty password gives null, meaning no request can be built.
        assertNull(peticionActivar(secreto, "  ", "clave"))
        assertNull(peticionActivar(secreto, "123456", ""))
        assertEquals(QuitarDosPasos("clave"), peticionQuitar("clave"))
        assertNull(peticionQuitar(""))
    }

    @Test
    fun pestanasSegunElRol() {
        // Only the exact role "admin" gets every tab; the match is case-sensitive, so "Admin",
        // "member" and null all get just MENSAJES and AJUSTES.
        assertEquals(Pestana.entries, pestanasDe("admin"))
        listOf("member", "Admin", null).forEach { assertEquals(listOf(Pestana.MENSAJES, Pestana.AJUSTES), pestanasDe(it)) }
        assertEquals(Pestana.USUARIOS, pestanaVisible(Pestana.USUARIOS, "admin"))
        // A tab the role may not see falls back to MENSAJES; a tab it may see is kept as is.
        assertEquals(Pestana.MENSAJES, pestanaVisible(Pestana.USUARIOS, "member"))
        assertEquals(Pestana.AJUSTES, pestanaVisible(Pestana.AJUSTES, null))
    }

    @Test
    fun respuestasSeTraducenAlLenguajeDelPanel() {
        fun http(codigo: Int, cuerpo: String = "") = RespuestaHttp.Http(codigo, cuerpo)
        // No response at all becomes the no-connection error.
        assertEquals(ErrorAdmin.SIN_CONEXION, errorDe(RespuestaHttp.SinRespuesta))
        // A 403 carrying the wrong-current-password key maps to that specific error.
        assertEquals(ErrorAdmin.CONTRASENA_ACTUAL_INCORRECTA, errorDe(http(403, """{"error":"cuenta.contrasena_actual_incorrecta"}""")))
        // An unrecognised key on a 422 still reads as invalid data, and a 500 with an empty body
        // as unexpected.
        assertEquals(ErrorAdmin.DATOS_INVALIDOS, errorDe(http(422, """{"error":"otra.cosa"}""")))
        assertEquals(ErrorAdmin.INESPERADO, errorDe(http(500)))
        // A 201 whose body parses becomes `Ok` with the parsed value; "x" fails to parse, so a 200
        // is still a failure.
        assertEquals(Respuesta.Ok(3), interpretar(http(201, "3")) { it.toIntOrNull() })
        assertEquals(Respuesta.Fallo(ErrorAdmin.INESPERADO), interpretar(http(200, "x")) { it.toIntOrNull() })
        // A 401 means the session expired, whatever the body says; the same invalid-code key on a
        // 400 is an ordinary two-step failure.
        assertEquals(Respuesta.Caducada, interpretar(http(401, """{"error":"dos_pasos.codigo_invalido"}""")) { 1 })
        assertEquals(Respuesta.Fallo(ErrorAdmin.CODIGO_DOS_PASOS_INVALIDO), interpretar(http(400, """{"error":"dos_pasos.codigo_invalido"}""")) { 1 })
        // `hecho` accepts only 204 as success; a 200 counts as unexpected.
        assertEquals(Respuesta.Ok(Unit), hecho(http(204)))
        assertEquals(Respuesta.Fallo(ErrorAdmin.INESPERADO), hecho(http(200)))
        assertEquals(Respuesta.Caducada, hecho(http(401)))
        assertEquals(Respuesta.Fallo(ErrorAdmin.SIN_CONEXION), hecho(RespuestaHttp.SinRespuesta))
    }
}
