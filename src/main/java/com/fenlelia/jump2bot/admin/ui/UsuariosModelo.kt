package com.fenlelia.jump2bot.admin.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fenlelia.jump2bot.admin.datos.ApiAdmin
import com.fenlelia.jump2bot.admin.datos.Rutas
import com.fenlelia.jump2bot.admin.logica.Alta
import com.fenlelia.jump2bot.admin.logica.Asignaciones
import com.fenlelia.jump2bot.admin.logica.CambiosUsuario
import com.fenlelia.jump2bot.admin.logica.Desactivar
import com.fenlelia.jump2bot.admin.logica.Edicion
import com.fenlelia.jump2bot.admin.logica.ErrorAdmin
import com.fenlelia.jump2bot.admin.logica.FormaContrasena
import com.fenlelia.jump2bot.admin.logica.LARGO_CONTRASENA_NUEVA
import com.fenlelia.jump2bot.admin.logica.LARGO_CORREO
import com.fenlelia.jump2bot.admin.logica.LARGO_NOMBRE
import com.fenlelia.jump2bot.admin.logica.Numero
import com.fenlelia.jump2bot.admin.logica.Respuesta
import com.fenlelia.jump2bot.admin.logica.Usuario
import com.fenlelia.jump2bot.admin.logica.UsuarioCreado
import com.fenlelia.jump2bot.admin.logica.UsuarioNuevo
import com.fenlelia.jump2bot.admin.logica.asignacionesNuevas
import com.fenlelia.jump2bot.admin.logica.cambiosUsuario
import com.fenlelia.jump2bot.admin.logica.hecho
import com.fenlelia.jump2bot.admin.logica.interpretar
import com.fenlelia.jump2bot.admin.logica.nombreYApellido
import com.fenlelia.jump2bot.admin.logica.peticionAlta
import com.fenlelia.jump2bot.admin.logica.vigentes
import com.fenlelia.jump2bot.comun.logica.jsonApi
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.builtins.ListSerializer

/** Lee el cuerpo con [serializador], o `null` si no encaja. */
private fun <T> leer(cuerpo: String, serializador: DeserializationStrategy<T>): T? =
    try { jsonApi.decodeFromString(serializador, cuerpo) } catch (e: IllegalArgumentException) { null }

/**
 * Las altas y bajas de los usuarios de la organización.
 *
 * Lista los usuarios y los números. Desde ahí: **dar de alta**,
 * **dar de baja**, **volver a activarlos** y **ver y cambiar cada
 * uno con sus números**.
 */
internal class UsuariosModelo(
    private val api: ApiAdmin,
    private val alCaducar: suspend () -> Unit,
) {
    /** Los usuarios; `null` hasta que carga. */
    var usuarios by mutableStateOf<List<Usuario>?>(null)
        private set

    /** Los números vigentes, para asignarlos. */
    var numeros by mutableStateOf<List<Numero>>(emptyList())
        private set

    var cargando by mutableStateOf(false)
        private set
    var falloCarga by mutableStateOf<ErrorAdmin?>(null)
        private set
    var ocupado by mutableStateOf(false)
        private set

    // —— Alta ————————————————————————————————————————————————

    /** Si el panel de "dar de alta" está desplegado. */
    var altaAbierta by mutableStateOf(false)
        private set

    var nombre by mutableStateOf("")
        private set
    var apellido by mutableStateOf("")
        private set
    var correo by mutableStateOf("")
        private set
    var rol by mutableStateOf("member")
        private set

    /** Cómo se pone la contraseña del alta. */
    var forma by mutableStateOf(FormaContrasena.GENERAR)
        private set

    /** La contraseña escrita a mano. */
    var contrasena by mutableStateOf("")
        private set

    /** Por qué falló la última alta. */
    var falloAlta by mutableStateOf<ErrorAdmin?>(null)
        private set

    /** El resultado de la última alta hecha. */
    var altaHecha by mutableStateOf<AltaHecha?>(null)
        private set

    /** El fallo de la última reactivación, con su usuario. */
    var falloLista by mutableStateOf<FalloDe?>(null)
        private set

    // —— Editor de uno ———————————————————————————————————————

    /** El usuario que se está editando (su panel). */
    var editando by mutableStateOf<Usuario?>(null)
        private set

    /** Los números que quedan vinculados, como están en el formulario. */
    var marcados by mutableStateOf<Set<String>>(emptySet())
        private set

    var falloEdicion by mutableStateOf<ErrorAdmin?>(null)
        private set
    var guardado by mutableStateOf(false)
        private set

    /** Qué acción está esperando confirmación. */
    var pregunta by mutableStateOf<AccionUsuario?>(null)
        private set

    /** La última acción puntual, para enseñar que se hizo. */
    var accionHecha by mutableStateOf<AccionUsuario?>(null)
        private set
    var falloAccion by mutableStateOf<ErrorAdmin?>(null)
        private set

    /** Carga los usuarios y los números. */
    suspend fun cargar() {
        // A second call while a load is running returns at once, without waiting for that load to
        // finish.
        if (cargando) return
        cargando = true
        falloCarga = null

        val gente = interpretar(api.get("/org/users")) { cuerpo -> leer(cuerpo, ListSerializer(Usuario.serializer())) }
            .abrir(alCaducar) { falloCarga = it }

        // Numbers are only requested if the users loaded; after a failed user load no second call
        // is made and falloCarga keeps that first error.
        val buzones = gente?.let {
            interpretar(api.get("/org/numbers")) { cuerpo -> leer(cuerpo, ListSerializer(Numero.serializer())) }
                .abrir(alCaducar) { falloCarga = it }
        }

        // Both lists are replaced together or not at all, so on any failure the previous lists
        // stay on screen.
        if (gente != null && buzones != null) {
            usuarios = gente
            numeros = vigentes(buzones)
            // El que se edita pasa a su versión nueva, o se cierra si ya no está activo.
            editando = editando?.let { usuario -> gente.firstOrNull { it.id == usuario.id && it.active } }
        }
        cargando = false
    }

    // —— Alta ————————————————————————————————————————————————

    private fun vaciarFormulario() {
        nombre = ""
        apellido = ""
        correo = ""
        rol = "member"
        forma = FormaContrasena.GENERAR
        contrasena = ""
    }

    fun abrirAlta() {
        vaciarFormulario()
        altaAbierta = true
        falloAlta = null
        altaHecha = null
    }

    fun cerrarAlta() {
        altaAbierta = false
        falloAlta = null
        altaHecha = null
        contrasena = ""
    }

    /**
     * Input is cut to its limit: 60 characters for names, 254 for the email, 128 for the password.
     */
    fun escribirNombre(texto: String) { nombre = texto.take(LARGO_NOMBRE); limpiarAvisos() }
    fun escribirApellido(texto: String) { apellido = texto.take(LARGO_NOMBRE); limpiarAvisos() }
    fun escribirCorreo(texto: String) { correo = texto.take(LARGO_CORREO); limpiarAvisos() }
    fun elegirRol(r: String) { rol = r; limpiarAvisos() }
    fun elegirForma(f: FormaContrasena) { forma = f; limpiarAvisos() }
    fun escribirContrasena(texto: String) { contrasena = texto.take(LARGO_CONTRASENA_NUEVA); limpiarAvisos() }

    /**
     * Any edit hides the last failure and the "saved" notice, since they refer to the previous
     * values.
     */
    private fun limpiarAvisos() {
        falloAlta = null
        falloEdicion = null
        guardado = false
    }

    /**
     * Da de alta con lo del formulario. Si no es válido, falla sin ir a la
     * red y con su razón; si sale bien, anota el alta hecha, vacía el
     * formulario y recarga la lista.
     */
    suspend fun crear() {
        if (ocupado) return
        // An invalid form returns before ocupado is set, so no request is made and the form stays
        // as typed.
        val peticion = when (val alta = peticionAlta(nombre, apellido, correo, rol, forma, contrasena)) {
            is Alta.Invalida -> { falloAlta = alta.error; return }
            is Alta.Mandar -> alta.peticion
        }

        ocupado = true
        falloAlta = null
        altaHecha = null

        val creado = interpretar(api.post("/org/users", jsonApi.encodeToString(UsuarioNuevo.serializer(), peticion))) { cuerpo -> leer(cuerpo, UsuarioCreado.serializer()) }
            .abrir(alCaducar) { falloAlta = it }

        // ocupado covers only the write; the reload that follows is guarded by cargando instead.
        ocupado = false
        if (creado != null) {
            // Take forma before vaciarFormulario resets it to GENERAR, or AltaHecha would record
            // the default instead of the form that was used.
            altaHecha = AltaHecha(creado, forma)
            vaciarFormulario()
            cargar()
        }
    }

    /** Vuelve a activar a uno que fue dado de baja, y recarga la lista. */
    suspend fun reactivar(u: Usuario) {
        if (ocupado) return
        ocupado = true
        falloLista = null

        // Here `true` is sent to reactivate; ELIMINAR in confirmar sends `false`.
        val activado = interpretar(api.patch(Rutas.usuario(u.id), jsonApi.encodeToString(Desactivar.serializer(), Desactivar(true)))) { cuerpo -> leer(cuerpo, Usuario.serializer()) }
            .abrir(alCaducar) { falloLista = FalloDe(u.id, it) }

        ocupado = false
        if (activado != null) cargar()
    }

    // —— Editor de uno ———————————————————————————————————————

    /** Abre el panel con sus datos y los números que ya tiene. */
    fun editar(u: Usuario) {
        val (nom, ape) = nombreYApellido(u)
        nombre = nom
        apellido = ape
        correo = u.email
        rol = u.role
        contrasena = ""
        marcados = u.numeros.toSet()

        editando = u
        falloEdicion = null
        guardado = false
        pregunta = null
        accionHecha = null
        falloAccion = null
        // The editor and the alta panel share nombre, apellido, correo and rol, so only one can be
        // open at a time.
        altaAbierta = false
    }

    fun cerrarEdicion() {
        editando = null
        // The typed password is not kept once the panel closes.
        contrasena = ""
        pregunta = null
    }

    /** Marca o desmarca un número en el formulario. */
    fun marcar(numeroId: String, marcado: Boolean) {
        marcados = if (marcado) marcados + numeroId else marcados - numeroId
        limpiarAvisos()
    }

    /**
     * Guarda los datos cambiados y los números asignados, con una llamada
     * por cada parte que cambió; si todo sale bien, recarga la lista.
     */
    suspend fun guardar() {
        val usuario = editando ?: return
        if (ocupado) return

        val cambiosDatos = when (val edicion = cambiosUsuario(usuario, nombre, apellido, correo, rol, contrasena)) {
            is Edicion.Invalida -> { falloEdicion = edicion.error; return }
            Edicion.SinCambios -> null
            is Edicion.Mandar -> edicion.cambios
        }
        // Null means the assignments need no call; only ids of the current numbers are passed in.
        val cambiosNumeros = asignacionesNuevas(usuario, rol, marcados, numeros.map { it.id })

        ocupado = true
        falloEdicion = null
        guardado = false
        var ok = true

        if (cambiosDatos != null) {
            ok = interpretar(api.patch(Rutas.usuario(usuario.id), jsonApi.encodeToString(CambiosUsuario.serializer(), cambiosDatos))) { cuerpo -> leer(cuerpo, Usuario.serializer()) }
                .abrir(alCaducar) { falloEdicion = it } != null
        }
        // Assignments are sent only after the data PATCH succeeded. If the PATCH passed but the
        // PUT fails, the data change is already stored and nothing is reloaded. With neither part
        // changed, no request is made and it still counts as saved.
        if (ok && cambiosNumeros != null) {
            ok = interpretar(api.put(Rutas.asignar(usuario.id), jsonApi.encodeToString(Asignaciones.serializer(), cambiosNumeros))) { cuerpo -> leer(cuerpo, Usuario.serializer()) }
                .abrir(alCaducar) { falloEdicion = it } != null
        }

        ocupado = false
        if (ok) {
            contrasena = ""
            guardado = true
            cargar()
        }
    }

    fun preguntar(accion: AccionUsuario) {
        pregunta = accion
        // A new question hides the result or failure of the previous action.
        accionHecha = null
        falloAccion = null
    }

    fun noPreguntar() { pregunta = null }

    /**
     * Hace la acción pendiente sobre el usuario que se edita. Tras
     * desactivarlo se cierra el panel; tras las otras acciones se anota
     * la acción hecha. Al final se recarga la lista.
     */
    suspend fun confirmar() {
        val usuario = editando ?: return
        val accion = pregunta ?: return
        if (ocupado) return

        // The question is cleared before the call, so after a failure the action must be asked
        // again.
        pregunta = null
        ocupado = true
        falloAccion = null

        val hecho = when (accion) {
            // The returned user is dropped so all three branches give the same result type to
            // abrir.
            AccionUsuario.ELIMINAR -> when (
                val r = interpretar(api
                    .patch(Rutas.usuario(usuario.id), jsonApi.encodeToString(Desactivar.serializer(), Desactivar(false)))) { cuerpo -> leer(cuerpo, Usuario.serializer()) }
            ) {
                is Respuesta.Ok -> Respuesta.Ok(Unit)
                Respuesta.Caducada -> Respuesta.Caducada
                is Respuesta.Fallo -> r
            }
            AccionUsuario.CERRAR_SESIONES -> hecho(api.post(Rutas.cerrarSesiones(usuario.id)))
            AccionUsuario.QUITAR_DOS_PASOS -> hecho(api.post(Rutas.quitarDosPasos(usuario.id)))
        }.abrir(alCaducar) { falloAccion = it }

        ocupado = false
        // On failure or an expired session, nothing is marked done and nothing is reloaded.
        hecho ?: return

        // After ELIMINAR the panel is closed directly rather than waiting for cargar to drop the
        // now inactive user.
        if (accion == AccionUsuario.ELIMINAR) cerrarEdicion() else accionHecha = accion
        cargar()
    }
}
