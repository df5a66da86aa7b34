package com.fenlelia.jump2bot.admin.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.fenlelia.jump2bot.admin.datos.ApiAdmin
import com.fenlelia.jump2bot.admin.logica.ActivarDosPasos
import com.fenlelia.jump2bot.admin.logica.CambiosCuenta
import com.fenlelia.jump2bot.admin.logica.CodigosRecuperacion
import com.fenlelia.jump2bot.admin.logica.Edicion
import com.fenlelia.jump2bot.admin.logica.ErrorAdmin
import com.fenlelia.jump2bot.admin.logica.LARGO_CODIGO_DOS_PASOS
import com.fenlelia.jump2bot.admin.logica.LARGO_CONTRASENA_NUEVA
import com.fenlelia.jump2bot.admin.logica.LARGO_CORREO
import com.fenlelia.jump2bot.admin.logica.NuevoSecreto
import com.fenlelia.jump2bot.admin.logica.Respuesta
import com.fenlelia.jump2bot.admin.logica.Yo
import com.fenlelia.jump2bot.admin.logica.cambiosCuenta
import com.fenlelia.jump2bot.admin.logica.hecho
import com.fenlelia.jump2bot.admin.logica.interpretar
import com.fenlelia.jump2bot.admin.logica.peticionActivar
import com.fenlelia.jump2bot.admin.logica.peticionQuitar
import com.fenlelia.jump2bot.avisos.logica.ConfigPush
import com.fenlelia.jump2bot.avisos.logica.suscripcionDe
import com.fenlelia.jump2bot.comun.logica.jsonApi

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * Estado y órdenes del panel de Ajustes: el perfil, el cambio de correo y de contraseña, el
 * doble paso, el cierre de las otras sesiones y los avisos.
 *
 * @property alCaducar se llama cuando la sesión ha caducado.
 */
class AjustesModelo(private val api: ApiAdmin, private val alCaducar: suspend () -> Unit) {

    /** La cuenta con la que se ha entrado. */
    var yo by mutableStateOf<Yo?>(null)
        private set

    /** El error de la última carga de la cuenta. */
    var falloCarga by mutableStateOf<ErrorAdmin?>(null)
        private set

    /** Hay una petición en curso; mientras dura, las órdenes que lo comprueban no hacen nada. */
    var ocupado by mutableStateOf(false)
        private set

    // --- Editar la cuenta ----------------------------------------------------------------------

    /** El correo en edición; al cargar toma el de la cuenta si no se ha tocado. */
    var correo by mutableStateOf("")
        private set

    /** La contraseña nueva. */
    var nueva by mutableStateOf("")
        private set

    var actual by mutableStateOf("")
        private set

    /**
     * El error del último intento de guardar la cuenta. Se borra al escribir en cualquiera de
     * los tres campos.
     */
    var falloCuenta by mutableStateOf<ErrorAdmin?>(null)
        private set

    /** Se pone al guardar, también si no había cambios, y se quita al escribir. */
    var guardado by mutableStateOf(false)
        private set

    // --- El segundo paso -------------------------------------------------------------------------

    /** El secreto recién pedido para el doble paso; mientras no es nulo, el alta está en curso. */
    var secreto by mutableStateOf<NuevoSecreto?>(null)
        private set

    /** El código que da la app de códigos. */
    var codigo by mutableStateOf("")
        private set

    /** La contraseña actual, que piden activar y quitar el doble paso. */
    var actualDosPasos by mutableStateOf("")
        private set

    /** El error del último intento con el doble paso. */
    var falloDosPasos by mutableStateOf<ErrorAdmin?>(null)
        private set

    /** Lo pone [sinApp]; empezar el alta lo vuelve a quitar. */
    var sinAppDeCodigos by mutableStateOf(false)
        private set

    /** Se está pidiendo la contraseña para quitar el doble paso. */
    var quitando by mutableStateOf(false)
        private set

    /** Los códigos de recuperación recién entregados, hasta que se llama a [olvidarRecuperacion]. */
    var recuperacion by mutableStateOf<List<String>?>(null)
        private set

    /** El doble paso se ha quitado. */
    var dosPasosQuitada by mutableStateOf(false)
        private set

    /** Está preguntando el panel si de verdad quiere deshacerse de todas las otras sesiones. */
    var preguntandoCerrar by mutableStateOf(false)
        private set

    /** Las otras sesiones se han cerrado. */
    var otrasCerradas by mutableStateOf(false)
        private set

    /** El error al cerrar las otras sesiones. */
    var falloSesiones by mutableStateOf<ErrorAdmin?>(null)
        private set

    // --- Órdenes ------------------------------------------------------------------------------

    /** Pide la cuenta al servidor. */
    suspend fun cargar() {
        // A failed load only sets falloCarga; yo and correo keep their previous values.
        val cuenta = interpretar(api.get("/auth/me")) {
                // kotlinx.serialization reports a malformed or mismatched body with
                // SerializationException, a subclass of IllegalArgumentException. It becomes null
                // here instead of escaping.
                try { jsonApi.decodeFromString<Yo>(it) } catch (ex: IllegalArgumentException) { null }
            }.abrir(
            alCaducar,
        ) {
            falloCarga = it
        } ?: return
        falloCarga = null
        // Lo tecleado en el correo no se pisa; si no se ha tocado, sigue al de la cuenta.
        if (yo == null || correo == yo?.email) correo = cuenta.email
        yo = cuenta
    }

    // --- Cambio de correo y de contraseña -----------------------------------------------------
    //
    // Lo que no vale lo para `cambiosCuenta`, sin llegar al servidor.

    fun escribirCorreo(texto: String) {
        // Longer input is cut to 254 characters rather than refused.
        correo = texto.take(LARGO_CORREO)
        falloCuenta = null
        guardado = false
    }

    fun escribirNueva(texto: String) {
        // Cut to 128 characters; the other password fields use the same limit.
        nueva = texto.take(LARGO_CONTRASENA_NUEVA)
        falloCuenta = null
        guardado = false
    }

    fun escribirActual(texto: String) {
        actual = texto.take(128)
        falloCuenta = null
        guardado = false
    }

    /** Manda los cambios de la cuenta, si los hay y son válidos. */
    suspend fun guardarCuenta() {
        // Without a loaded account there is nothing to compare the edit against, so nothing
        // happens.
        val antes = yo ?: return
        if (ocupado) return
        val edicion = cambiosCuenta(antes, correo, nueva, actual)
        when (edicion) {
            is Edicion.Invalida -> { falloCuenta = edicion.error; return }
            // No request is sent, but the panel still shows the save as done.
            Edicion.SinCambios -> { guardado = true; return }
            is Edicion.Mandar -> Unit
        }
        // Busy is set only after local validation, so an invalid edit never blocks the other
        // orders.
        ocupado = true
        falloCuenta = null
        val llego = api.patch(
            "/auth/me",
            jsonApi.encodeToString<CambiosCuenta>(edicion.cambios),
        )
        val nuevo = interpretar(llego) {
                try { jsonApi.decodeFromString<Yo>(it) } catch (ex: IllegalArgumentException) { null }
            }.abrir(
            alCaducar,
        ) {
            falloCuenta = it
        }
        // Cleared on both success and failure, before the fields are touched.
        ocupado = false
        if (nuevo != null) {
            yo = nuevo
            // The form is reset to the server's answer. The passwords are emptied so a repeated
            // save finds no changes.
            correo = nuevo.email
            nueva = ""
            actual = ""
            guardado = true
        }
    }

    // --- El segundo paso -------------------------------------------------------------------------

    /** Pide al servidor un secreto nuevo para el doble paso. */
    suspend fun empezarDosPasos() {
        if (ocupado) return
        ocupado = true
        // Limpia lo que quedara de intentos anteriores.
        falloDosPasos = null
        dosPasosQuitada = false
        sinAppDeCodigos = false
        // On failure this becomes null, which means no setup is in progress.
        secreto = interpretar(api.post("/auth/dos-pasos/nuevo")) {
                try { jsonApi.decodeFromString<NuevoSecreto>(it) } catch (ex: IllegalArgumentException) { null }
            }.abrir(
            alCaducar,
        ) {
            falloDosPasos = it
        }
        ocupado = false
    }

    /** Marca que no hay app de códigos a mano. */
    fun sinApp() { sinAppDeCodigos = true }

    /**
     * Cut to 16 characters; any error from a previous code is cleared while typing.
     */
    fun escribirCodigo(texto: String) { codigo = texto.take(LARGO_CODIGO_DOS_PASOS); falloDosPasos = null }

    fun escribirActualDosPasos(texto: String) {
        actualDosPasos = texto.take(128)
        falloDosPasos = null
    }

    fun cancelarDosPasos() {
        secreto = null
        quitando = false
        codigo = ""; actualDosPasos = ""; falloDosPasos = null
    }

    /** Activa el doble paso con el código de la app y la contraseña actual. */
    suspend fun activarDosPasos() {
        val nuevoSecreto = secreto ?: return
        if (ocupado) return
        // A null request is treated as empty fields and is reported without reaching the server.
        val pasos = peticionActivar(nuevoSecreto, codigo, actualDosPasos) ?: run {
            falloDosPasos = ErrorAdmin.CAMPOS_VACIOS
            return
        }
        ocupado = true
        falloDosPasos = null
        val respuesta = api.post("/auth/dos-pasos/activar", jsonApi.encodeToString<ActivarDosPasos>(pasos))
        val cod = interpretar(respuesta) {
                try { jsonApi.decodeFromString<CodigosRecuperacion>(it) } catch (ex: IllegalArgumentException) { null }
            }.abrir(
            alCaducar,
        ) {
            falloDosPasos = it
        }
        // Busy is cleared before cargar, which would otherwise run while the panel still shows
        // busy.
        ocupado = false
        if (cod != null) {
            // Se cierra el alta y quedan a la vista los códigos de recuperación.
            cancelarDosPasos()
            recuperacion = cod.codigos
            // If this reload fails, only falloCarga is set; the recovery codes stay visible.
            cargar()
        }
    }

    /** Olvida los códigos de recuperación. */
    fun olvidarRecuperacion() {
        recuperacion = null
    }

    fun empezarAQuitar() {
        quitando = true
        actualDosPasos = ""
        falloDosPasos = null // no queda el error de un intento anterior
        dosPasosQuitada = false
    }

    suspend fun quitarDosPasos() {
        if (ocupado) return
        val pasos = peticionQuitar(actualDosPasos) ?: run {
            falloDosPasos = ErrorAdmin.CAMPOS_VACIOS
            return
        }
        ocupado = true
        falloDosPasos = null
        // Only success or failure matters here, so the result is turned into a Boolean.
        val quitada = hecho(api.post("/auth/dos-pasos/quitar", jsonApi.encodeToString(pasos))).abrir(alCaducar) {
            falloDosPasos = it
        } != null
        ocupado = false
        if (quitada) {
            // The same cleanup as cancelling, then a reload so yo reflects the removal.
            cancelarDosPasos()
            dosPasosQuitada = true
            cargar()
        }
    }

    // --- Cerrar otras sesiones: el botón pregunta antes de cerrarlas --------------------------

    fun preguntarCerrar() {
        preguntandoCerrar = true
        otrasCerradas = false
        falloSesiones = null
    }

    fun noCerrar() { preguntandoCerrar = false }

    /** Cierra las demás sesiones de la cuenta. */
    suspend fun cerrarOtras() {
        if (ocupado) return
        // If another request is running, the question stays open and nothing is sent.
        preguntandoCerrar = false
        ocupado = true
        falloSesiones = null
        val cerrado = hecho(api.post("/auth/sesiones/cerrar-otras")).abrir(alCaducar) {
            falloSesiones = it
        } != null
        ocupado = false
        // This is false after a failure, so an earlier success is not left showing.
        otrasCerradas = cerrado
    }

    // --- Avisos ---------------------------------------------------------------------------------

    /** La configuración de avisos que da el servidor. */
    var configPush by mutableStateOf<ConfigPush?>(null)
        private set

    /** El error al cambiar los avisos. */
    var falloAvisos by mutableStateOf<ErrorAdmin?>(null)
        private set

    /** Vuelve a mandar el token si el servidor tiene FCM y la cuenta tiene los avisos encendidos. */
    suspend fun renovarAvisos(token: suspend () -> String) {
        // This does nothing until cargarAvisos has loaded a configuration with FCM enabled.
        if (configPush?.fcm != true) return
        if (yo?.avisos != true) return
        // The token is fetched only after both checks pass. The server's answer is ignored.
        val suscripcion = suscripcionDe(token()) ?: return
        api.post("/push", jsonApi.encodeToString(suscripcion))
    }

    /** Pide la configuración de avisos; si falla, no cambia nada. */
    suspend fun cargarAvisos() {
        val respuesta = interpretar(api.get("/push/config")) {
            try { jsonApi.decodeFromString<ConfigPush>(it) } catch (ex: IllegalArgumentException) { null }
        }
        // Any response other than Ok leaves the previous configuration in place.
        if (respuesta is Respuesta.Ok) configPush = respuesta.datos
    }

    /** Registra el token del aparato y enciende los avisos de la cuenta. */
    suspend fun activarAvisos(token: suspend () -> String) {
        val antes = yo ?: return
        if (ocupado) return
        ocupado = true
        falloAvisos = null
        // This is reset before the attempt so a stale result is not shown during or after a
        // failure.
        avisosCambiados = null
        var cambiado = false
        // A null subscription means there is no usable token; it is reported as AVISOS_SIN_TOKEN
        // and nothing is sent.
        val suscripcion = suscripcionDe(token())
        if (suscripcion == null) {
            falloAvisos = ErrorAdmin.AVISOS_SIN_TOKEN
        } else if (hecho(api.post("/push", jsonApi.encodeToString(suscripcion))).abrir(alCaducar) {
                falloAvisos = it
            } != null) {
            // Si la cuenta ya los tenía encendidos, basta con el token.
            cambiado = antes.avisos || cambiarAvisos(true)
        }
        ocupado = false
        // This is true only when the token was registered and the account already had
        // notifications on, or the PATCH succeeded.
        if (cambiado) avisosCambiados = true
    }

    /** Hacia dónde se cambiaron los avisos; nulo si el último intento no los cambió. */
    var avisosCambiados by mutableStateOf<Boolean?>(null)
        private set

    /** Apaga los avisos de la cuenta. */
    suspend fun desactivarAvisos() {
        // This is the same guard as activarAvisos; without an account there is nothing to change.
        if (yo == null || ocupado) return
        ocupado = true
        falloAvisos = null
        avisosCambiados = null
        val cambiado = cambiarAvisos(false)
        ocupado = false
        if (cambiado) avisosCambiados = false
    }

    /** Enciende o apaga los avisos en la cuenta; dice si el servidor lo aceptó. */
    private suspend fun cambiarAvisos(encendidos: Boolean): Boolean =
        interpretar(api.patch("/auth/me", jsonApi.encodeToString<CambiosCuenta>(CambiosCuenta(avisos = encendidos)))) {
                // On success yo is replaced with the server's copy, but correo is left as typed.
                try { jsonApi.decodeFromString<Yo>(it) } catch (ex: IllegalArgumentException) { null }
            }.abrir(
            alCaducar,
        ) {
            falloAvisos = it
        }?.also { yo = it } != null
}
