package com.fenlelia.jump2bot.receptor.ui

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fenlelia.jump2bot.receptor.datos.ApiReceptor
import com.fenlelia.jump2bot.receptor.datos.Boveda
import com.fenlelia.jump2bot.receptor.logica.AccionLinea
import com.fenlelia.jump2bot.receptor.logica.EstadoPrueba
import com.fenlelia.jump2bot.receptor.logica.Linea
import com.fenlelia.jump2bot.receptor.logica.MotivoFallo
import com.fenlelia.jump2bot.receptor.logica.Pantalla
import com.fenlelia.jump2bot.receptor.logica.PeticionVincular
import com.fenlelia.jump2bot.receptor.logica.ResultadoDesvincularse
import com.fenlelia.jump2bot.receptor.logica.ResultadoVinculacion
import com.fenlelia.jump2bot.receptor.logica.ResumenLinea
import com.fenlelia.jump2bot.receptor.logica.SIN_SUSCRIPCION
import com.fenlelia.jump2bot.receptor.logica.Sim
import com.fenlelia.jump2bot.receptor.logica.codigoDelQr
import com.fenlelia.jump2bot.receptor.logica.codigoEscrito
import com.fenlelia.jump2bot.receptor.logica.conLinea
import com.fenlelia.jump2bot.receptor.logica.desvincular
import com.fenlelia.jump2bot.receptor.logica.lineaSustituida
import com.fenlelia.jump2bot.receptor.logica.pideConfirmacion
import com.fenlelia.jump2bot.receptor.logica.quitar
import com.fenlelia.jump2bot.receptor.logica.simDe
import com.fenlelia.jump2bot.receptor.logica.simPropuesta
import com.fenlelia.jump2bot.receptor.repasarBandeja
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sostiene el estado de la pantalla del receptor y lo mueve: permisos, vinculación,
 * prueba de recepción y acciones sobre las líneas.
 */
class ReceptorModelo(context: Context) {

    private val contexto = context.applicationContext
    private val boveda = Boveda(contexto)
    private val api = ApiReceptor()

    var lineas by mutableStateOf(boveda.lineas())
        private set

    /**
     * Sin líneas se empieza por la presentación; con ellas, por el estado, o por los
     * permisos si se perdieron.
     */
    var pantalla by mutableStateOf(
        when {
            lineas.isEmpty() -> Pantalla.PRESENTACION
            !Telefono.tienePermisos(contexto) -> Pantalla.FALTAN_PERMISOS
            else -> Pantalla.ESTADO
        },
    )
        private set

    var resumenes by mutableStateOf<List<ResumenLinea>>(emptyList())
        private set
    var sims by mutableStateOf<List<Sim>>(emptyList())
        private set
    var simElegida by mutableStateOf<Sim?>(null)
        private set
    var codigo by mutableStateOf("")
        private set
    var ocupado by mutableStateOf(false)
        private set
    var fallo by mutableStateOf<MotivoFallo?>(null)
        private set

    /** La línea recién vinculada cuya prueba se espera, o `null`. */
    var prueba by mutableStateOf<Linea?>(null)
        private set
    var estadoDePrueba by mutableStateOf(EstadoPrueba.ESPERANDO)
        private set

    /** La acción que espera confirmación, con su línea. */
    var porConfirmar by mutableStateOf<Pair<AccionLinea, ResumenLinea>?>(null)
        private set

    /** Cuándo llegó el último SMS a cualquier línea. */
    var ultimoSms by mutableStateOf<Instant?>(null)
        private set
    var leeLaBandeja by mutableStateOf(Telefono.leeLaBandeja(contexto))
        private set
    var bateriaOk by mutableStateOf(Telefono.bateriaSinRestricciones(contexto))
        private set

    /** Cuándo empezó la prueba: en la hora del teléfono y en su reloj desde el arranque. */
    private var pruebaDesde = 0L
    private var pruebaDesdeArranque = 0L

    /** Comprueba las líneas con el servidor: una pasada del receptor. */
    suspend fun comprobarLineas() {
        repasarBandeja(contexto)
    }

    /** Vuelve a leer las líneas, sus colas y el teléfono; avanza la prueba. */
    suspend fun refrescar() {
        val guardadas = withContext(Dispatchers.IO) { boveda.lineas() }
        val colas = withContext(Dispatchers.IO) { guardadas.associate { it.deviceId to boveda.cola(it.deviceId) } }
        lineas = guardadas
        resumenes = guardadas.map {
            val cola = colas.getValue(it.deviceId)
            ResumenLinea(it.deviceId, it.label, it.e164, it.vinculada, cola.pendientes.size, cola.apartados.size)
        }
        ultimoSms = colas.values.mapNotNull { it.ultimo }.maxOrNull()?.let(Instant::ofEpochMilli)
        leerTelefono()
        val enPrueba = prueba ?: return
        if (estadoDePrueba == EstadoPrueba.CONFIRMADA) return
        val llegado = colas[enPrueba.deviceId]?.ultimo
        estadoDePrueba = when {
            llegado != null && llegado >= pruebaDesde -> EstadoPrueba.CONFIRMADA
            SystemClock.elapsedRealtime() - pruebaDesdeArranque >= AYUDA_TRAS_MS -> EstadoPrueba.ESPERANDO_AYUDA
            else -> estadoDePrueba
        }
    }

    /** Tras pedir los permisos: con los imprescindibles se sigue; sin ellos, se explica qué hacer. */
    fun alResponderPermisos() {
        leerTelefono()
        if (pantalla == Pantalla.PRESENTACION || pantalla == Pantalla.FALTAN_PERMISOS) {
            pantalla = if (Telefono.tienePermisos(contexto)) trasPermisos() else Pantalla.FALTAN_PERMISOS
        }
    }

    /** De vuelta de los ajustes del sistema: permisos y batería pueden haber cambiado. */
    fun ajustesVolvieron() {
        leerTelefono()
        if (pantalla == Pantalla.FALTAN_PERMISOS && Telefono.tienePermisos(contexto)) pantalla = trasPermisos()
    }

    fun elegirSim(sim: Sim) {
        simElegida = sim
    }

    fun cambiarCodigo(texto: String) {
        codigo = texto
        fallo = null
    }

    /** Un QR leído: si es de vinculación, vincula con su código. */
    suspend fun alEscanear(rawValue: String?) {
        val leido = codigoDelQr(rawValue)
        if (leido == null) {
            fallo = MotivoFallo.CODIGO_MAL_ESCRITO
            return
        }
        codigo = leido
        vincular()
    }

    fun alFallarEscaner() {
        fallo = MotivoFallo.ESCANER_NO_DISPONIBLE
    }

    /**
     * Vincula la SIM elegida con el código escrito. Un código mal escrito no llega al
     * servidor. La nueva línea sustituye a la que tuviera su SIM y empieza su prueba.
     */
    suspend fun vincular() {
        val limpio = codigoEscrito(codigo)
        if (limpio == null) {
            fallo = MotivoFallo.CODIGO_MAL_ESCRITO
            return
        }
        val sim = simElegida ?: sims.firstOrNull() ?: Sim(SIN_SUSCRIPCION, 0, "")
        ocupado = true
        fallo = null
        val resultado = api.vincular(
            PeticionVincular(limpio, Telefono.modelo(), Telefono.versionApp(contexto), sim.slot),
        )
        when (resultado) {
            is ResultadoVinculacion.Fallo -> fallo = resultado.motivo
            is ResultadoVinculacion.Vinculado -> {
                val nueva = Linea(
                    deviceId = resultado.respuesta.deviceId,
                    token = resultado.respuesta.token,
                    e164 = resultado.respuesta.phoneNumber.e164,
                    label = resultado.respuesta.phoneNumber.label,
                    simSlot = sim.slot,
                    subscriptionId = sim.subscriptionId,
                )
                // La línea que ocupaba esa SIM deja de recibir también en el servidor.
                lineaSustituida(lineas, nueva)?.takeIf { it.vinculada }?.let { api.desvincular(it.token) }
                withContext(Dispatchers.IO) { boveda.guardarLineas(conLinea(boveda.lineas(), nueva)) }
                codigo = ""
                prueba = nueva
                pruebaDesde = System.currentTimeMillis()
                pruebaDesdeArranque = SystemClock.elapsedRealtime()
                estadoDePrueba = EstadoPrueba.ESPERANDO
                pantalla = Pantalla.PRUEBA
                refrescar()
            }
        }
        ocupado = false
    }

    fun cancelarVincular() {
        codigo = ""
        fallo = null
        pantalla = Pantalla.ESTADO
    }

    /** Vincular una línea más, en la SIM que aún no tiene ninguna. */
    fun vincularOtra() {
        simElegida = simPropuesta(sims, lineas)
        fallo = null
        pantalla = Pantalla.VINCULAR
    }

    fun terminarPrueba() {
        prueba = null
        pantalla = Pantalla.ESTADO
    }

    /** Una acción sobre una línea: se pregunta antes si la acción lo pide. */
    suspend fun pedirAccion(accion: AccionLinea, linea: ResumenLinea) {
        if (pideConfirmacion(accion, linea.pendientes)) porConfirmar = accion to linea else hacer(accion, linea)
    }

    suspend fun confirmar() {
        val (accion, linea) = porConfirmar ?: return
        porConfirmar = null
        hacer(accion, linea)
    }

    fun cancelarConfirmacion() {
        porConfirmar = null
    }

    private suspend fun hacer(accion: AccionLinea, resumen: ResumenLinea) {
        fallo = null
        when (accion) {
            AccionLinea.DESVINCULAR -> {
                val linea = lineas.firstOrNull { it.deviceId == resumen.deviceId } ?: return
                ocupado = true
                when (api.desvincular(linea.token)) {
                    ResultadoDesvincularse.HECHO -> guardar(desvincular(lineas, linea.deviceId))
                    ResultadoDesvincularse.SIN_CONEXION -> fallo = MotivoFallo.SIN_CONEXION
                    ResultadoDesvincularse.FALLO -> fallo = MotivoFallo.INESPERADO
                }
                ocupado = false
            }
            AccionLinea.VOLVER_A_VINCULAR -> {
                simElegida = lineas.firstOrNull { it.deviceId == resumen.deviceId }?.let { simDe(sims, it) }
                    ?: simPropuesta(sims, lineas)
                pantalla = Pantalla.VINCULAR
            }
            AccionLinea.QUITAR -> guardar(quitar(lineas, resumen.deviceId))
        }
    }

    private suspend fun guardar(nuevas: List<Linea>) {
        withContext(Dispatchers.IO) { boveda.guardarLineas(nuevas) }
        refrescar()
    }

    /** La pantalla tras tener los permisos: vincular si no hay líneas, si no el estado. */
    private fun trasPermisos(): Pantalla {
        return if (lineas.isNotEmpty()) Pantalla.ESTADO else Pantalla.VINCULAR
    }

    private fun leerTelefono() {
        sims = Telefono.sims(contexto)
        if (simElegida !in sims) simElegida = simPropuesta(sims, lineas)
        leeLaBandeja = Telefono.leeLaBandeja(contexto)
        bateriaOk = Telefono.bateriaSinRestricciones(contexto)
    }

    private companion object {
        /** Tiempo sin SMS de prueba antes de ofrecer ayuda: un minuto. */
        const val AYUDA_TRAS_MS = 60_000L
    }
}
