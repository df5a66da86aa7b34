/*
 * Plain JVM tests for the pure rules of the users tab. They cover splitting a full name into first
 * name and surname, and sorting active and deleted users. They check how `peticionAlta` validates
 * a new user and turns the password mode into an `aviso` value, and when `cambiosUsuario` and
 * `asignacionesNuevas` send only what changed.
 */
package com.fenlelia.jump2bot.admin

import com.fenlelia.jump2bot.admin.logica.Alta
import com.fenlelia.jump2bot.admin.logica.Asignaciones
import com.fenlelia.jump2bot.admin.logica.CambiosUsuario
import com.fenlelia.jump2bot.admin.logica.Edicion
import com.fenlelia.jump2bot.admin.logica.ErrorAdmin
import com.fenlelia.jump2bot.admin.logica.FormaContrasena
import com.fenlelia.jump2bot.admin.logica.Usuario
import com.fenlelia.jump2bot.admin.logica.UsuarioNuevo
import com.fenlelia.jump2bot.admin.logica.activos
import com.fenlelia.jump2bot.admin.logica.asignacionesNuevas
import com.fenlelia.jump2bot.admin.logica.cambiosUsuario
import com.fenlelia.jump2bot.admin.logica.eliminados
import com.fenlelia.jump2bot.admin.logica.nombreYApellido
import com.fenlelia.jump2bot.admin.logica.peticionAlta
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Las reglas puras de la pestaña de usuarios (admin/logica/Usuarios.kt). */
class ReglasUsuariosTest {
    private fun usuario(completo: String, activo: Boolean = true, nombre: String = "", apellido: String = "") =
        Usuario("id-$completo", "u", "u@x.example", completo, "member", activo, nombre, apellido, listOf("n1", "n2"))

    @Test
    fun nombresYListas() {
        // With no stored first name or surname, the full name is trimmed and split at the first
        // space: "Ana" and the rest.
        assertEquals("Ana" to "María López", nombreYApellido(usuario(" Ana María López ")))
        // A one-word name gives an empty surname.
        assertEquals("Cher" to "", nombreYApellido(usuario("Cher")))
        // Stored first name and surname win over splitting, so "Ana María" stays together.
        assertEquals("Ana María" to "López", nombreYApellido(usuario("Ana María López", nombre = "Ana María", apellido = "López")))
        val todos = listOf(usuario("carla"), usuario("Bea", activo = false), usuario("Alba"), usuario("ana", activo = false))
        // Both lists sort without regard to case, so "Alba" comes before "carla" and "ana" before
        // "Bea".
        assertEquals(listOf("Alba", "carla"), activos(todos).map { it.nombreCompleto })
        assertEquals(listOf("ana", "Bea"), eliminados(todos).map { it.nombreCompleto })
    }

    @Test
    fun peticionDeAlta() {
        // Every call shares the surname " Gil ", which must come out trimmed.
        fun alta(nombre: String, correo: String, forma: FormaContrasena, clave: String = "", rol: String = "member") =
            peticionAlta(nombre, " Gil ", correo, rol, forma, clave)
        // A blank name, a blank email, or manual mode with no password all fail as empty fields.
        assertEquals(Alta.Invalida(ErrorAdmin.CAMPOS_VACIOS), alta(" ", "b@x.example", FormaContrasena.GENERAR))
        assertEquals(Alta.Invalida(ErrorAdmin.CAMPOS_VACIOS), alta("Bea", " ", FormaContrasena.GENERAR))
        assertEquals(Alta.Invalida(ErrorAdmin.CAMPOS_VACIOS), alta("Bea", "b@x.example", FormaContrasena.MANUAL))
        // Seven characters is too short, while eight in the case below is accepted.
        assertEquals(Alta.Invalida(ErrorAdmin.CONTRASENA_CORTA), alta("Bea", "b@x.example", FormaContrasena.MANUAL, "1234567"))
        // Name and email are trimmed, the unknown role "root" is sent as "member", and the
        // generate mode sends aviso "ninguno" with no password even though one was typed.
        assertEquals(
            Alta.Mandar(UsuarioNuevo("b@x.example", "Bea", "Gil", "member", "ninguno", null)),
            alta(" Bea ", " b@x.example ", FormaContrasena.GENERAR, "no-se-manda", rol = "root"),
        )
        assertEquals(
            Alta.Mandar(UsuarioNuevo("b@x.example", "Bea", "Gil", "admin", "ninguno", "12345678")),
            alta("Bea", "b@x.example", FormaContrasena.MANUAL, "12345678", rol = "admin"),
        )
        // The email mode sends aviso "contrasena" and the link mode "enlace".
        assertEquals("contrasena", (alta("Bea", "b@x.example", FormaContrasena.CORREO) as Alta.Mandar).peticion.aviso)
        assertEquals("enlace", (alta("Bea", "b@x.example", FormaContrasena.ENLACE) as Alta.Mandar).peticion.aviso)
    }

    @Test
    fun cambiosYAsignaciones() {
        val u = usuario("Ana López")
        // " Ana " plus "López" rebuilds the current "Ana López", and email and role match, so
        // nothing is sent.
        assertEquals(Edicion.SinCambios, cambiosUsuario(u, " Ana ", "López", "u@x.example", "member", ""))
        // The surname stayed "López", so only name, email, role and password are sent.
        assertEquals(
            Edicion.Mandar(CambiosUsuario(nombre = "Eva", email = "e@x.example", role = "admin", password = "12345678")),
            cambiosUsuario(u, "Eva", "López", "e@x.example", "admin", "12345678"),
        )
        // A blank email fails as empty fields; a five-letter password fails as too short.
        assertEquals(Edicion.Invalida(ErrorAdmin.CAMPOS_VACIOS), cambiosUsuario(u, "Ana", "López", " ", "member", ""))
        assertEquals(Edicion.Invalida(ErrorAdmin.CONTRASENA_CORTA), cambiosUsuario(u, "Ana", "López", "u@x.example", "member", "corta"))

        val orden = listOf("n3", "n2", "n1")
        // The same set as currently assigned means no request.
        assertNull(asignacionesNuevas(u, "member", setOf("n2", "n1"), orden))
        // An admin gets no assignment request, whatever is selected.
        assertNull(asignacionesNuevas(u, "admin", setOf("n3"), orden))
        // The unknown id "viejo" is dropped and the rest follow the order of `orden`: n3, then n1.
        assertEquals(Asignaciones(listOf("n3", "n1")), asignacionesNuevas(u, "member", setOf("n1", "n3", "viejo"), orden))
        // An empty selection still sends an empty list, which clears all assignments.
        assertEquals(Asignaciones(emptyList()), asignacionesNuevas(u, "member", emptySet(), orden))
    }
}
