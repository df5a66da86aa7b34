package com.fenlelia.jump2bot.admin.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fenlelia.jump2bot.admin.datos.ApiAdmin
import com.fenlelia.jump2bot.admin.datos.Rutas
import com.fenlelia.jump2bot.admin.logica.CodigoVinculacion
import com.fenlelia.jump2bot.admin.logica.Edicion
import com.fenlelia.jump2bot.admin.logica.ErrorAdmin
import com.fenlelia.jump2bot.admin.logica.LARGO_E164
import com.fenlelia.jump2bot.admin.logica.LARGO_ETIQUETA
import com.fenlelia.jump2bot.admin.logica.Numero
import com.fenlelia.jump2bot.admin.logica.Respuesta
import com.fenlelia.jump2bot.admin.logica.Telefono
import com.fenlelia.jump2bot.admin.logica.cambiosNumero
import com.fenlelia.jump2bot.admin.logica.hecho
import com.fenlelia.jump2bot.admin.logica.leer
import com.fenlelia.jump2bot.admin.logica.peticionNumero
import com.fenlelia.jump2bot.admin.logica.vigentes
import com.fenlelia.jump2bot.bandeja.logica.ColorEtiqueta
import com.fenlelia.jump2bot.bandeja.logica.colorDe
import com.fenlelia.jump2bot.comun.logica.jsonApi

/**
 * Screen state for the organisation's numbers. Every field is Compose state with a private setter,
 * so changes go through the methods below.
 */
internal class NumerosModelo(
    private val api: ApiAdmin,
    // Se llama cuando la sesión caduca.
    private val alCaducar: suspend () -> Unit,
) {
    // Solo los números vigentes (ver [vigentes]).
    var numeros by mutableStateOf<List<Numero>?>(null)
        private set

    // Teléfonos enlazados de la organización.
    var telefonos by mutableStateOf<List<Telefono>>(emptyList())
        private set

    var cargando by mutableStateOf(false)
        private set
    var falloCarga by mutableStateOf<ErrorAdmin?>(null)
        private set

    // Alta
    var e164 by mutableStateOf("")
        private set
    var etiquetaNueva by mutableStateOf("")
        private set
    var falloNuevo by mutableStateOf<ErrorAdmin?>(null)
        private set
    var creado by mutableStateOf(false)
        private set

    // Edición de la etiqueta y el color de un número.
    var editando by mutableStateOf<String?>(null)
        private set
    var etiquetaEscrita by mutableStateOf("")
        private set
    var colorElegido by mutableStateOf(ColorEtiqueta.MORADO)
        private set

    // El código de vinculación pedido, atado al número que lo pidió.
    var codigo by mutableStateOf<CodigoDe?>(null)
        private set

    // Candado: mientras hay una petición en curso, las demás se ignoran.
    var ocupado by mutableStateOf(false)
        private set

    // Un fallo por fila: el error va atado al id de su número.
    var fallo by mutableStateOf<FalloDe?>(null)
        private set

    // Id del número guardado por última vez, para marcar su fila.
    var guardadoDe by mutableStateOf<String?>(null)
        private set

    // La confirmación nace atada a su fila, igual que los fallos.
    var pregunta by mutableStateOf<PreguntaNumero?>(null)
        private set

    suspend fun cargar() {
        // Se corta por `cargando` y no por `ocupado`, que se enciende también
        // al crear y al enlazar.
        if (cargando) return
        cargando = true
        falloCarga = null

        // Sin el listado de números no se piden los teléfonos; la lista solo
        // se actualiza si llegan ambos.
        val lista = leer<List<Numero>>(api.get("/org/numbers")).abrir(alCaducar) {
            falloCarga = it
        } ?: return run { cargando = false }

        // A devices failure replaces falloCarga and leaves the previous numeros and telefonos on
        // screen.
        val muestra = leer<List<Telefono>>(api.get("/org/devices")).abrir(alCaducar) {
            falloCarga = it
        }
        if (muestra != null) {
            numeros = vigentes(lista)
            telefonos = muestra
        }
        cargando = false
    }

    fun escribirE164(texto: String) {
        // Input is capped at 24 characters. Any keystroke clears the last error and the success
        // mark.
        e164 = texto.take(LARGO_E164)
        falloNuevo = null
        creado = false
    }

    fun escribirEtiquetaNueva(texto: String) {
        etiquetaNueva = texto.take(LARGO_ETIQUETA)
        falloNuevo = null
        creado = false
    }

    suspend fun crear() {
        if (ocupado) return
        // Se valida antes de levantar el candado.
        val cuerpo = peticionNumero(e164, etiquetaNueva) ?: run {
            falloNuevo = ErrorAdmin.CAMPOS_VACIOS
            return
        }
        ocupado = true
        falloNuevo = null

        val resultado = leer<Numero>(api.post("/org/numbers", jsonApi.encodeToString(cuerpo))).abrir(alCaducar) {
            falloNuevo = it
        }
        // The lock is released before reloading. cargar checks `cargando`, not `ocupado`.
        ocupado = false

        if (resultado != null) {
            // The fields are emptied only after the server accepts the number, so a failed attempt
            // keeps what was typed.
            e164 = ""
            etiquetaNueva = ""
            creado = true
            cargar()
        }
    }

    // --- Edición de la etiqueta -------------------------------------------

    fun editar(n: Numero) {
        editando = n.id
        etiquetaEscrita = n.label
        colorElegido = colorDe(n.color)
        // Opening an edit clears the row's error, its saved mark and any pending confirmation.
        limpiarFila()
    }

    fun escribirEtiqueta(texto: String) {
        etiquetaEscrita = texto.take(LARGO_ETIQUETA)
    }

    fun elegirColor(c: ColorEtiqueta) {
        colorElegido = c
    }

    fun cancelarEdicion() {
        editando = null
        fallo = null
    }

    // Guarda etiqueta y color; sin cambios, cierra la edición sin pedir nada.
    suspend fun guardarEtiqueta(n: Numero) {
        when (val edicion = cambiosNumero(n, etiquetaEscrita, colorElegido.clave)) {
            Edicion.SinCambios -> { // nada que mandar
                editando = null
                // No changes still marks the row as saved, just like a real save.
                guardadoDe = n.id
            }
            is Edicion.Invalida -> fallo = FalloDe(n.id, edicion.error)
            is Edicion.Mandar -> {
                // A null result means the lock was held or the request failed. Either way the edit
                // stays open.
                enviar(n.id) {
                    val cuerpo = jsonApi.encodeToString(edicion.cambios)
                    leer<Numero>(api.patch(Rutas.numero(n.id), cuerpo))
                } ?: return

                editando = null
                guardadoDe = n.id
                cargar()
            }
        }
    }

    // --- Código de vinculación --------------------------------------------

    // Pide al servidor un código de vinculación para el número.
    suspend fun pedirCodigo(n: Numero) {
        // Any earlier code is kept until a new one is issued.
        limpiarFila()
        val emitido = enviar(n.id) {
            leer<CodigoVinculacion>(api.post(Rutas.codigo(n.id)))
        } ?: return

        codigo = CodigoDe(n.id, emitido)
    }

    suspend fun cerrarCodigo() {
        codigo = null
        // The list is reloaded even though nothing was sent.
        cargar()
    }

    // --- Baja y desvinculación --------------------------------------------

    fun preguntar(accion: AccionNumero, id: String) {
        limpiarFila()
        pregunta = PreguntaNumero(accion, id)
    }

    fun noPreguntar() {
        pregunta = null
    }

    // [telefono] puede ir nulo; entonces no hay nada que desvincular.
    suspend fun confirmar(n: Numero, telefono: Telefono?) {
        val aConfirmar = pregunta ?: return
        // The question is used up before the request, so a repeated confirm does nothing. This
        // happens even if the lock then ignores the request.
        pregunta = null

        val hecho = when (aConfirmar.accion) {
            AccionNumero.DAR_DE_BAJA ->
                enviar(n.id) { leer<Numero>(api.post(Rutas.baja(n.id))) } != null

            AccionNumero.DESVINCULAR -> telefono != null &&
                enviar(n.id) { hecho(api.post(Rutas.desvincular(telefono.id))) } != null
        }
        // The list is reloaded only after a successful request. A null phone sends nothing.
        if (hecho) cargar()
    }

    // --- Mecánica común ----------------------------------------------------

    private fun limpiarFila() {
        // The open edit and the shown code are left untouched.
        fallo = null
        guardadoDe = null
        pregunta = null
    }

    /**
     * Returns null without setting `fallo` when another request holds the lock. On failure it sets
     * `fallo` for this row only.
     */
    private suspend fun <T : Any> enviar(id: String, pedir: suspend () -> Respuesta<T>): T? {
        if (ocupado) return null
        ocupado = true
        fallo = null

        val resultado = pedir().abrir(alCaducar) { fallo = FalloDe(id, it) }
        ocupado = false
        return resultado
    }
}
