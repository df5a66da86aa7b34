package com.fenlelia.jump2bot.bandeja.ui

import android.content.Context
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.admin.ui.Dentro
import com.fenlelia.jump2bot.avisos.quitarAviso
import com.fenlelia.jump2bot.bandeja.datos.CajaHuella
import com.fenlelia.jump2bot.bandeja.datos.SesionGuardada
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * La pantalla de la bandeja. El modelo dirige todo, esto solo pinta:
 *   bloqueada: la caja de huella guarda la sesión y pide la huella.
 *   con token: lo de dentro (mensajes y ajuste de huella); ofrece activar la huella.
 *   olvidando: recuperar la clave.
 *   si no: entrar con usuario y clave.
 *  Si se abre por un aviso, [numeroDeAviso] lo quita y se avisa con [alUsarAviso].
 */
@Composable
fun Bandeja(
    modifier: Modifier = Modifier,
    numeroDeAviso: String? = null,
    alUsarAviso: () -> Unit = {},
) {
    val context = LocalContext.current
    // One model per entry into composition. Recompositions reuse it, so its state survives them.
    val modelo = remember { BandejaModelo(context) }
    val alcance = rememberCoroutineScope()
    val ciclo = LocalLifecycleOwner.current.lifecycle

    // Bloqueada: se pide la huella enseguida.
    LaunchedEffect(modelo.bloqueada) {
        // Keyed on bloqueada, so the fingerprint prompt fires each time the screen becomes locked,
        // not just once.
        if (modelo.bloqueada) abrirConHuella(alcance, modelo, context)
    }
    // Al entrar carga el modelo.
    LaunchedEffect(modelo.dentro) {
        if (modelo.dentro) modelo.cargar()
    }
    // Un aviso abre directo lo de ese número.
    LaunchedEffect(numeroDeAviso, modelo.dentro) {
        if (numeroDeAviso != null && modelo.dentro) {
            // The number is captured once, so the removed notice and the opened notice are the
            // same.
            val numero = numeroDeAviso
            quitarAviso(context, numero)
            // Launched in the outer scope, not the effect's own, so the opening keeps running if
            // the effect restarts, for example when alUsarAviso changes numeroDeAviso.
            alcance.launch { modelo.elegirNumero(numero) }
            alUsarAviso()
        }
    }
    // Mientras la pantalla está al menos STARTED, se mantiene al día.
    LaunchedEffect(modelo.dentro, ciclo) {
        if (modelo.dentro) {
            // Suspends for as long as dentro holds. The 15 s refresh loop starts each time the
            // lifecycle reaches STARTED and is cancelled when it drops below.
            ciclo.repeatOnLifecycle(Lifecycle.State.STARTED) { refrescarBandejaCada15s(modelo) }
        }
    }

    val token = modelo.token
    // Order matters: the lock wins over a stored token, and the token wins over the
    // forgotten-password flow.
    when {
        modelo.bloqueada -> PantallaDesbloquear(
            modelo,
            { abrirConHuella(alcance, modelo, context) },
            { alcance.launch { fallarContrasenaEnBandeja(modelo) } },
            modifier,
        )
        token != null -> {
            // The offer is drawn alongside Dentro, not instead of it.
            if (modelo.ofreciendoHuella) {
                OfrecerHuella(
                    { activarHuella(alcance, modelo, context) },
                    { alcance.launch { modelo.ahoraNo() } },
                )
            }
            Dentro(
                token,
                modelo::caducar,
                { alcance.launch { modelo.salir() } },
                modifier,
                numeroDeAviso != null,
                {
                    // Runs once each time the fingerprint setting enters composition, not on every
                    // recomposition.
                    LaunchedEffect(Unit) { modelo.comprobarHuella() }
                    AjusteHuella(
                        modelo,
                        { activarHuella(alcance, modelo, context) },
                        { alcance.launch { modelo.desactivarHuella() } },
                    )
                },
                { conRelleno ->
                    PantallaMensajes(
                        modelo,
                        { alcance.launch { modelo.elegirNumero(it) } },
                        { alcance.launch { modelo.elegirPeriodo(it) } },
                        { alcance.launch { modelo.buscar() } },
                        { alcance.launch { modelo.quitarFiltros() } },
                        { alcance.launch { modelo.cargarMas() } },
                        { alcance.launch { modelo.cargar() } },
                        conRelleno,
                    )
                },
            )
        }
        modelo.olvidando -> {
            // Volver cierra el olvido en lugar de salir de la app.
            BackHandler { modelo.cerrarOlvido() }
            PantallaOlvido(
                modelo,
                { alcance.launch { modelo.pedirEnlace() } },
                { modelo.cerrarOlvido() },
                modifier,
            )
        }
        else -> PantallaEntrar(
            modelo,
            { alcance.launch { modelo.entrar() } },
            { modelo.abrirOlvido() },
            modifier,
        )
    }
}

/** Abre la caja con la huella. Si anda, el cifrado se entrega al modelo para desbloquear; si falla
 *  o el padre la cancela, el error va al modelo. Sin Android R o sin cifrado no hace nada. */
private fun abrirConHuella(alcance: CoroutineScope, modelo: BandejaModelo, context: Context) {
    alcance.launch {
        // Below Android R nothing is asked and nothing reaches the model.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return@launch
        val cifrado = modelo.paraDesbloquear() ?: return@launch
        pedirHuella(
            context,
            cifrado,
            R.string.huella_titulo_desbloquear,
            { cifra -> alcance.launch { modelo.alDesbloquear(cifra) } },
            { error -> alcance.launch { modelo.alFallarHuella(error) } },
        )
    }
}

/** Activa la huella: pide la huella para cifrar y, con éxito, lo entrega al modelo. El cancelar o
 *  el error terminan en `alNoActivar`. */
internal fun activarHuella(alcance: CoroutineScope, modelo: BandejaModelo, context: Context) {
    alcance.launch {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return@launch
        val cifrado = modelo.paraActivar() ?: return@launch
        pedirHuella(
            context,
            cifrado,
            R.string.huella_titulo_activar,
            { cifra -> alcance.launch { modelo.alActivar(cifra) } },
            { _ -> modelo.alNoActivar() },
        )
    }
}

/** Hay sesión si hay un token guardado o una caja de huella. */
fun haySesion(context: Context): Boolean {
    // The two stores are checked separately, and either one alone counts as a session.
    return SesionGuardada(context).token() != null || CajaHuella(context).hay()
}
