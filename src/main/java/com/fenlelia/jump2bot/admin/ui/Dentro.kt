package com.fenlelia.jump2bot.admin.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.fenlelia.jump2bot.admin.datos.ApiAdmin
import com.fenlelia.jump2bot.admin.logica.Pestana
import com.fenlelia.jump2bot.admin.logica.pestanaVisible
import com.fenlelia.jump2bot.admin.logica.pestanasDe
import com.fenlelia.jump2bot.avisos.datos.Fcm
import kotlinx.coroutines.launch

/**
 * La zona con sesión: la barra con las pestañas del rol y el contenido de la elegida. Aquí
 * convergen los modelos, recordados mientras no cambie el token. La vuelta atrás desde cualquier
 * pestaña que no sea Mensajes vuelve a Mensajes; desde Mensajes no la intercepta.
 */
@Composable
fun Dentro(
    token: String,
    alCaducar: suspend () -> Unit,
    alSalir: () -> Unit,
    modifier: Modifier = Modifier,
    deAviso: Boolean = false,
    // Solo lo muestra Ajustes.
    ajusteHuella: @Composable () -> Unit = {},
    mensajes: @Composable (Modifier) -> Unit
) {
    val ambito = rememberCoroutineScope()
    // Un modelo por pantalla: cada uno con su api y el aviso de la sesión caducada.
    val ajustes = remember(token) { AjustesModelo(ApiAdmin(token), alCaducar) }
    // Each model gets its own ApiAdmin built from the same token. A new token rebuilds all three
    // and drops their state.
    val numeros = remember(token) { NumerosModelo(ApiAdmin(token), alCaducar) }
    val usuarios = remember(token) { UsuariosModelo(ApiAdmin(token), alCaducar) }

    // La pestaña elegida sobrevive al giro; la visible es la que vale para el rol actual.
    var elegida by rememberSaveable { mutableStateOf(Pestana.MENSAJES) }
    // The role is null until ajustes.yo is set, for example before cargar finishes. The visible
    // tab is worked out again on each recomposition, so elegida is kept even while the role hides
    // it.
    val role = ajustes.yo?.role
    val pestana = pestanaVisible(elegida, role)
    val contexto = LocalContext.current

    // Al entrar con la sesión se cargan los ajustes; si hay avisos disponibles se cargan también y,
    // con permiso, se renuevan con el token de Fcm.
    LaunchedEffect(token) {
        // Launched in the composition's scope, not the effect's, so a new token does not cancel an
        // earlier load. It runs until Dentro leaves the composition.
        ambito.launch {
            ajustes.cargar()
            // This ends only the launched block: without avisos, nothing is loaded or renewed
            // after the settings.
            if (!Fcm.disponible(contexto)) return@launch
            ajustes.cargarAvisos()
            if (Fcm.permiso(contexto)) {
                ajustes.renovarAvisos { Fcm.token(contexto) }
            }
        }
    }

    // Una notificación que trae a esta pantalla lleva a Mensajes.
    LaunchedEffect(deAviso) {
        // This runs on entry and whenever deAviso changes. Only true forces Mensajes; false keeps
        // the current choice.
        if (deAviso) elegida = Pestana.MENSAJES
    }
    // La vuelta atrás no saca de la sesión: fuera de Mensajes, vuelve a Mensajes.
    BackHandler(enabled = pestana != Pestana.MENSAJES) { elegida = Pestana.MENSAJES }

    Scaffold(
        modifier = modifier,
        bottomBar = {
            NavigationBar(windowInsets = WindowInsets(0, 0, 0, 0)) {
                pestanasDe(role).forEach { toca ->
                    NavigationBarItem(
                        selected = toca == pestana,
                        onClick = { elegida = toca },
                        icon = { Icon(painterResource(iconoDe(toca)), contentDescription = null) },
                        label = { Text(stringResource(textoDe(toca))) },
                    )
                }
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { relleno ->
        val p = Modifier.padding(relleno)
        // This switches on the visible tab, not elegida, so content and the highlighted item
        // always agree.
        when (pestana) {
            Pestana.MENSAJES -> mensajes(p)
            Pestana.NUMEROS -> PantallaNumeros(numeros, ambito, p)
            Pestana.USUARIOS -> PantallaUsuarios(usuarios, ambito, p)
            Pestana.AJUSTES -> PantallaAjustes(ajustes, ambito, alSalir, ajusteHuella, p)
        }
    }
}
