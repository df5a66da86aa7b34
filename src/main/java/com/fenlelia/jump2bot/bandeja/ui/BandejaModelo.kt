package com.fenlelia.jump2bot.bandeja.ui

import android.content.Context
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.fenlelia.jump2bot.bandeja.datos.ApiBandeja
import com.fenlelia.jump2bot.bandeja.datos.CajaHuella
import com.fenlelia.jump2bot.bandeja.datos.SesionGuardada
import com.fenlelia.jump2bot.bandeja.logica.Apertura
import com.fenlelia.jump2bot.bandeja.logica.AvisoHuella
import com.fenlelia.jump2bot.bandeja.logica.Bandeja
import com.fenlelia.jump2bot.bandeja.logica.ErrorHuella
import com.fenlelia.jump2bot.bandeja.logica.Filtros
import com.fenlelia.jump2bot.bandeja.logica.LARGO_BUSQUEDA
import com.fenlelia.jump2bot.bandeja.logica.LARGO_CODIGO
import com.fenlelia.jump2bot.bandeja.logica.LARGO_CONTRASENA
import com.fenlelia.jump2bot.bandeja.logica.LARGO_USUARIO
import com.fenlelia.jump2bot.bandeja.logica.Leido
import com.fenlelia.jump2bot.bandeja.logica.Motivo
import com.fenlelia.jump2bot.bandeja.logica.NumeroVisible
import com.fenlelia.jump2bot.bandeja.logica.Periodo
import com.fenlelia.jump2bot.bandeja.logica.ResultadoLogin
import com.fenlelia.jump2bot.bandeja.logica.ResultadoOlvido
import com.fenlelia.jump2bot.bandeja.logica.TrasError
import com.fenlelia.jump2bot.bandeja.logica.apertura
import com.fenlelia.jump2bot.bandeja.logica.interpretarLogin
import com.fenlelia.jump2bot.bandeja.logica.interpretarOlvido
import com.fenlelia.jump2bot.bandeja.logica.peticionLogin
import com.fenlelia.jump2bot.bandeja.logica.peticionOlvido
import com.fenlelia.jump2bot.bandeja.logica.ofrecerHuella
import com.fenlelia.jump2bot.bandeja.logica.trasError
import com.fenlelia.jump2bot.bandeja.logica.bandejaDe
import com.fenlelia.jump2bot.bandeja.logica.conAnteriores
import com.fenlelia.jump2bot.bandeja.logica.conNuevos
import com.fenlelia.jump2bot.bandeja.logica.cursorNuevos
import com.fenlelia.jump2bot.bandeja.logica.interpretarNumeros
import com.fenlelia.jump2bot.bandeja.logica.interpretarPagina
import com.fenlelia.jump2bot.bandeja.logica.rutaSms
import java.security.GeneralSecurityException
import java.security.ProviderException
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sostiene el estado de la pantalla de la bandeja y lo mueve: sesión, huella, entrada y mensajes.
 */
class BandejaModelo(context: Context) {

    private val sesion = SesionGuardada(context)
    private val caja = CajaHuella(context)
    private val api = ApiBandeja()

    /** Se mira una sola vez, al crear el modelo. */
    private val alAbrir = apertura(sesion.token() != null, caja.hay())

    /**
     * Con el token el modelo nace ya dentro de la bandeja; sin él, en la entrada.
     */
    var token by mutableStateOf<String?>(if (alAbrir == Apertura.DENTRO) sesion.token() else null)
        private set

    /**
     * Both start true only when opening needs a fingerprint unlock.
     */
    var bloqueada by mutableStateOf(alAbrir == Apertura.DESBLOQUEAR)
        private set

    /** Por qué la huella no dejó entrar, o null. */
    var avisoHuella by mutableStateOf<AvisoHuella?>(null)
        private set

    var huellaActivada by mutableStateOf(alAbrir == Apertura.DESBLOQUEAR)
        private set

    var huellaPosible by mutableStateOf(false)
        private set

    /** Al entrar con la contraseña, pregunta si se quiere usar la huella. */
    var ofreciendoHuella by mutableStateOf(false)
        private set

    // Lo escrito en la entrada.
    var usuario by mutableStateOf("")
        private set
    var contrasena by mutableStateOf("")
        private set
    var codigo by mutableStateOf("")
        private set
    /** El servidor lo ha pedido. */
    var pideCodigo by mutableStateOf(false)
        private set

    var faltanDatos by mutableStateOf(false)
        private set

    // Caducada: la sesión se cerró sin que nadie la pidiera.
    var caducada by mutableStateOf(false)
        private set

    // La entrada también tiene su subformulario interno: pedir el enlace de nueva contraseña.
    var olvidando by mutableStateOf(false)
        private set
    var olvidoEnviado by mutableStateOf(false)
        private set

    var filtros by mutableStateOf(Filtros())
        private set

    var busquedaEscrita by mutableStateOf("")
        private set

    var numeros by mutableStateOf<List<NumeroVisible>?>(null)
        private set

    var bandeja by mutableStateOf<Bandeja?>(null)
        private set

    /** Cuando falla la carga es [fallo]; cuando falla el refresco, es un aviso sin tirar la bandeja. */
    var falloRefresco by mutableStateOf<Motivo?>(null)
        private set

    var ocupado by mutableStateOf(false)
        private set
    var fallo by mutableStateOf<Motivo?>(null)
        private set

    val dentro: Boolean get() = token != null

    // Recorta lo escrito a una longitud máxima.
    fun cambiarUsuario(texto: String) { usuario = texto.take(LARGO_USUARIO); limpiarAvisos() }
    /**
     * Example: a 200-character paste keeps its first 128 characters. The limits are 254 for the
     * user, 32 for the code and 100 for the search.
     */
    fun cambiarContrasena(texto: String) { contrasena = texto.take(LARGO_CONTRASENA); limpiarAvisos() }
    fun cambiarCodigo(texto: String) { codigo = texto.take(LARGO_CODIGO); limpiarAvisos() }

    private fun limpiarAvisos() { fallo = null; faltanDatos = false }

    /**
     * Lanza la petición de entrada y aplica el resultado.
     */
    suspend fun entrar() {
        // Ignores a second submission while a request is in flight.
        if (ocupado) return
        // The code is sent only after the server has asked for it. A null request means a required
        // field is empty.
        val creds = peticionLogin(usuario, contrasena, codigo.takeIf { pideCodigo })
            ?: return run { faltanDatos = true }
        ocupado = true
        fallo = null
        caducada = false
        when (val r = interpretarLogin(api.entrar(creds))) {
            ResultadoLogin.PideCodigo -> { pideCodigo = true; ocupado = false }
            is ResultadoLogin.Fallo -> { fallo = r.motivo; ocupado = false }
            is ResultadoLogin.Dentro -> {
                withContext(Dispatchers.IO) { sesion.guardar(r.token) }
                // Fuera de la memoria en cuanto hay sesión: allí ya no les hace falta.
                contrasena = ""
                codigo = ""
                pideCodigo = false
                avisoHuella = null
                ofreciendoHuella = withContext(Dispatchers.IO) { ofrecerHuella(caja.puede(), caja.hay(), caja.rechazada()) }
                // Se entra el último, cuando el token ya está guardado y se sabe si se ofrece.
                token = r.token
                ocupado = false
            }
        }
    }

    fun abrirOlvido() { olvidando = true; olvidoEnviado = false; limpiarAvisos() }
    fun cerrarOlvido() { olvidando = false; olvidoEnviado = false; limpiarAvisos() }

    suspend fun pedirEnlace() {
        if (ocupado) return
        val p = peticionOlvido(usuario) ?: return run { faltanDatos = true }
        ocupado = true
        fallo = null
        when (val r = interpretarOlvido(api.olvide(p))) {
            ResultadoOlvido.Enviado -> olvidoEnviado = true
            is ResultadoOlvido.Fallo -> fallo = r.motivo
        }
        ocupado = false
    }

    suspend fun salir() {
        val t = token ?: return
        // Local state is cleared first, with the token already captured, so leaving does not
        // depend on the server call.
        cerrarLocal(caducada = false)
        api.salir(t)
    }

    suspend fun paraDesbloquear(): Cipher? = when (val r = withContext(Dispatchers.IO) { caja.cifradorParaLeer() }) {
        is CajaHuella.ParaLeer.Listo -> r.cifrador
        // La clave ya no sirve: las huellas han cambiado.
        CajaHuella.ParaLeer.Invalida -> { alFallarHuella(ErrorHuella.HUELLAS_CAMBIADAS); null }
    }

    suspend fun alDesbloquear(cifrador: Cipher) {
        val t = withContext(Dispatchers.IO) { caja.leer(cifrador) }
        // If the box cannot be read, it is erased and the user falls back to the password.
        if (t != null) { avisoHuella = null; bloqueada = false; token = t } else pasarAContrasena(AvisoHuella.OTRO)
    }

    /**
     * Según el error de la huella, se avisa y, si toca, se pasa a la contraseña.
     */
    suspend fun alFallarHuella(error: ErrorHuella) {
        val d = trasError(error)
        avisoHuella = d.aviso
        if (d.tras == TrasError.CONTRASENA) pasarAContrasena(d.aviso)
    }

    private suspend fun pasarAContrasena(aviso: AvisoHuella?) {
        // Erasing the box drops the stored token, so after this only the password can open the
        // session.
        withContext(Dispatchers.IO) { caja.borrar() }
        avisoHuella = aviso
        bloqueada = false
        huellaActivada = false
    }

    suspend fun paraActivar(): Cipher? = try {
        // Below Android R no cipher is made, and null is returned.
        withContext(Dispatchers.IO) { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) caja.cifradorParaGuardar() else null }
    } catch (_: GeneralSecurityException) {
        noSePudoActivar()
    } catch (_: ProviderException) {
        noSePudoActivar()
    }

    private fun noSePudoActivar(): Cipher? { ofreciendoHuella = false; avisoHuella = AvisoHuella.OTRO; return null }

    suspend fun alActivar(cifrador: Cipher) {
        val t = token ?: return
        // Once the token is in the box, the plain saved session is erased, so the token is kept
        // only there.
        withContext(Dispatchers.IO) { caja.guardar(cifrador, t); sesion.borrar() }
        ofreciendoHuella = false
        huellaActivada = true
    }

    fun alNoActivar() { ofreciendoHuella = false }

    /** Mira si el teléfono puede usar la huella, para el interruptor de ajustes. */
    fun comprobarHuella() { huellaPosible = caja.puede() }

    // Guarda que se ha dicho que no a la huella.
    suspend fun ahoraNo() {
        withContext(Dispatchers.IO) { caja.rechazar() }
        ofreciendoHuella = false
    }

    /**
     * Olvida el token guardado con la huella y la marca como rechazada.
     */
    suspend fun desactivarHuella() {
        // Only the stored copy goes. The token in memory stays, so the current session remains
        // open.
        withContext(Dispatchers.IO) { caja.olvidarToken(); caja.rechazar() }
        huellaActivada = false
    }

    suspend fun caducar() = cerrarLocal(caducada = true)

    /**
     * Borra la sesión guardada y la caja, y devuelve el estado al de una entrada nueva.
     */
    private suspend fun cerrarLocal(caducada: Boolean) {
        withContext(Dispatchers.IO) { sesion.borrar(); caja.borrar() }
        ofreciendoHuella = false
        huellaActivada = false
        token = null
        // `this.` is needed because the parameter shadows the property.
        this.caducada = caducada
        numeros = null
        bandeja = null
        filtros = Filtros()
        busquedaEscrita = ""
        fallo = null
        falloRefresco = null
        ocupado = false
    }

    /** Desenvuelve lo leído: con la sesión caducada la cierra, con un fallo avisa. */
    private suspend fun <T> abrir(leido: Leido<T>, alFallar: (Motivo) -> Unit): T? = when (leido) {
        is Leido.Ok -> leido.datos
        Leido.SesionCaducada -> { cerrarLocal(caducada = true); null }
        is Leido.Fallo -> { alFallar(leido.motivo); null }
    }

    suspend fun cargar() {
        val t = token ?: return
        val pedidos = filtros
        ocupado = true
        fallo = null
        falloRefresco = null

        // Numbers are fetched once per session. cerrarLocal sets them back to null, so the next
        // session fetches them again.
        if (numeros == null) {
            // Any failure, including an expired session, must clear ocupado here, because the
            // early return skips the end of the method.
            numeros = abrir(interpretarNumeros(api.numeros(t))) { fallo = it } ?: return run { ocupado = false }
        }

        val pagina = abrir(interpretarPagina(api.mensajes(t, rutaSms(pedidos)))) { fallo = it }
        // If the filters changed while waiting, a newer load owns the state, so this stale answer
        // leaves bandeja and ocupado untouched.
        if (pedidos != filtros) return
        // A failed page leaves bandeja null, and fallo says why.
        bandeja = pagina?.let(::bandejaDe)
        ocupado = false
    }

    suspend fun cargarMas() {
        val t = token ?: return
        // With no cursor there are no older pages.
        val cursor = bandeja?.siguiente ?: return
        if (ocupado) return
        val pedidos = filtros
        ocupado = true
        fallo = null

        val ruta = rutaSms(pedidos, cursor)
        val pagina = abrir(interpretarPagina(api.mensajes(t, ruta))) { fallo = it }
        if (pedidos != filtros) return
        // bandeja is read again after the call, because it may have been cleared meanwhile. Older
        // messages are only appended to a tray that still exists.
        pagina?.let { val actual = bandeja; bandeja = if (actual != null) conAnteriores(actual, it) else null }
        ocupado = false
    }

    /**
     * No marca ocupado. Cosido a un filtro, lo que vuelve de un filtro ya abandonado no entra.
     */
    suspend fun refrescar() {
        val t = token ?: return
        val actual = bandeja ?: return
        if (ocupado) return
        val pedidos = filtros
        // Only messages newer than the current tray are requested.
        val ruta = rutaSms(pedidos, despues = cursorNuevos(actual))
        val pagina = abrir(interpretarPagina(api.mensajes(t, ruta))) { falloRefresco = it }
        // On failure the current tray is kept and only falloRefresco is shown.
        if (pedidos != filtros || pagina == null) return
        falloRefresco = null
        // This is read again, not reused from `actual`, because the tray may have grown or been
        // cleared during the request.
        val ahora = bandeja
        bandeja = if (ahora != null) conNuevos(ahora, pagina) else null
    }

    fun escribirBusqueda(texto: String) { busquedaEscrita = texto.take(LARGO_BUSQUEDA) }

    suspend fun elegirNumero(id: String?) = filtrar(filtros.copy(numero = id))

    suspend fun buscar() = filtrar(filtros.copy(busqueda = busquedaEscrita))

    suspend fun elegirPeriodo(periodo: Periodo) = filtrar(filtros.copy(periodo = periodo))

    /**
     * The typed search is also cleared, so it does not come back on the next buscar.
     */
    suspend fun quitarFiltros() { busquedaEscrita = ""; filtrar(Filtros()) }

    private suspend fun filtrar(nuevos: Filtros) {
        // Choosing the same filters again does not reload.
        if (nuevos == filtros) return
        filtros = nuevos
        // While bandeja is null, cargarMas and refrescar do nothing until the new load arrives.
        bandeja = null
        // The stale request returns at its filter check without clearing ocupado, so it is
        // released here and cargar takes it again.
        ocupado = false
        cargar()
    }

}
