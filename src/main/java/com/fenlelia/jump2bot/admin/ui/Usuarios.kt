package com.fenlelia.jump2bot.admin.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.admin.logica.FormaContrasena
import com.fenlelia.jump2bot.admin.logica.Usuario
import com.fenlelia.jump2bot.admin.logica.activos
import com.fenlelia.jump2bot.admin.logica.eliminados
import com.fenlelia.jump2bot.bandeja.logica.numeroLegible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * La pantalla de "Usuarios" (solo admins): el alta de usuarios nuevos, los activos como
 * tarjetas que abren su ficha, y los eliminados con la opción de reactivarlos.
 */
@Composable
internal fun PantallaUsuarios(
    modelo: UsuariosModelo,
    alcance: CoroutineScope,
    modifier: Modifier = Modifier,
) {
    // Como en Números: la carga corre en alcance y se lanza una vez al entrar.
    LaunchedEffect(Unit) { alcance.launch { cargarUsuarios(modelo) } }

    val usuarios = modelo.usuarios
    val editando = modelo.editando
    val textos = ComposableSingletonsPantallaUsuarios

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(content = textos.titulo)

        // El fallo va encima y no tapa la lista ya cargada.
        modelo.falloCarga?.let { falloCarga ->
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Fallo(falloCarga)
                    OutlinedButton(
                        onClick = { alcance.launch { recargarUsuarios(modelo) } },
                        content = textos.textoReintentar,
                    )
                }
            }
        }

        if (usuarios == null) {
            if (modelo.cargando) item(content = textos.progreso)
        } else if (editando != null) {
            // Mientras se edita a uno, su ficha ocupa el sitio de las listas; "volver" las trae.
            item(key = editando.id) { Ficha(editando, modelo, alcance) }
        } else {
            item {
                if (modelo.altaAbierta) {
                    Alta(modelo, alcance)
                } else {
                    Button(onClick = AbrirAltaAccion(modelo), content = textos.textoNuevo)
                }
            }

            if (usuarios.isEmpty()) item(content = textos.textoNinguno)

            val lista = activos(usuarios)
            val tarjeta = UsuarioTarjetaItem(lista, modelo)
            items(
                lista.size,
                key = { lista[it].id },
                contentType = ListaUsuariosTipo(ListaUsuariosTipoNulo, lista),
            ) { tarjeta(this, it) }

            val fuera = eliminados(usuarios)
            if (fuera.isNotEmpty()) {
                item(content = textos.tituloEliminados)
                val eliminado = UsuarioEliminadoItem(fuera, modelo, alcance)
                items(
                    fuera.size,
                    key = { fuera[it].id },
                    contentType = UsuarioTipo(UsuarioTipoNulo, fuera),
                ) { eliminado(this, it) }
            }
        }
    }
}

/** Un usuario activo: su nombre, su usuario y rol y su correo. Al pulsarla, [alEditar]. */
@Composable
internal fun TarjetaUsuario(usuario: Usuario, alEditar: () -> Unit) {
    Tarjeta(Modifier.clickable(onClick = alEditar)) {
        Text(usuario.nombreCompleto, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        Text(stringResource(R.string.usuarios_usuario_y_rol, usuario.username, stringResource(textoDeRol(usuario.role))))
        Text(usuario.email, style = MaterialTheme.typography.bodySmall)
    }
}

/** Un usuario eliminado, con "reactivar" y el fallo de su reactivación si lo hubo. */
@Composable
internal fun Eliminado(usuario: Usuario, modelo: UsuariosModelo, alcance: CoroutineScope) {
    Tarjeta {
        Text(usuario.nombreCompleto, style = MaterialTheme.typography.labelLarge)
        Text(usuario.email, style = MaterialTheme.typography.bodySmall)
        modelo.falloLista?.takeIf { it.id == usuario.id }?.let { Fallo(it.error) }
        OutlinedButton(
            onClick = { alcance.launch { reactivarUsuarioEliminado(modelo, usuario) } },
            enabled = !modelo.ocupado,
            content = ComposableSingletonsPantallaUsuarios.textoReactivar,
        )
    }
}

private fun textoDeRol(rol: String) = if (rol == "admin") R.string.usuarios_rol_admin else R.string.usuarios_rol_usuario

/** Nombre, apellido, correo y rol: comunes al alta y a la ficha, que comparten el modelo. */
@Composable
private fun DatosUsuario(modelo: UsuariosModelo) {
    Campo(modelo.nombre, modelo::escribirNombre, stringResource(R.string.usuarios_nombre))
    Campo(modelo.apellido, modelo::escribirApellido, stringResource(R.string.usuarios_apellido))
    Campo(modelo.correo, modelo::escribirCorreo, stringResource(R.string.usuarios_correo), tipo = KeyboardType.Email)
    listOf("member", "admin").forEach { rol ->
        Opcion(stringResource(textoDeRol(rol)), modelo.rol == rol) { modelo.elegirRol(rol) }
    }
}

/** El alta: los datos, cómo se pone la contraseña y, hecha, el aviso de lo que se mandó. */
@Composable
private fun Alta(modelo: UsuariosModelo, alcance: CoroutineScope) {
    Tarjeta {
        TituloTarjeta(stringResource(R.string.usuarios_nuevo))
        DatosUsuario(modelo)
        FormaContrasena.entries.forEach { forma ->
            Opcion(stringResource(textoDe(forma)), modelo.forma == forma) { modelo.elegirForma(forma) }
        }
        if (modelo.forma == FormaContrasena.MANUAL) {
            Campo(modelo.contrasena, EscribirContrasenaAlta(modelo), stringResource(R.string.usuarios_contrasena_nueva), secreto = true)
        }
        modelo.falloAlta?.let { Fallo(it) }
        modelo.altaHecha?.let { hecha ->
            Guardado(stringResource(avisoDe(hecha.forma)))
            // Seleccionables, para poder copiarlos y pasárselos.
            SelectionContainer {
                Column {
                    Text(stringResource(R.string.usuarios_usuario_y_rol, hecha.creado.username, hecha.creado.nombreCompleto))
                    hecha.creado.contrasenaGenerada?.let {
                        Text(stringResource(R.string.usuarios_contrasena_generada, it), style = MaterialTheme.typography.labelLarge)
                    }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = { alcance.launch { crearUsuarioAlta(modelo) } },
                enabled = !modelo.ocupado,
                content = ComposableSingletonsPantallaUsuarios.textoCrear,
            )
            OutlinedButton(onClick = CerrarAltaAccion(modelo)) { Text(stringResource(R.string.admin_cancelar)) }
        }
    }
}

/** La ficha de uno: sus datos, su contraseña, sus números y las acciones que piden confirmar. */
@Composable
private fun Ficha(usuario: Usuario, modelo: UsuariosModelo, alcance: CoroutineScope) {
    val textos = ComposableSingletonsPantallaUsuarios
    Tarjeta {
        TituloTarjeta(usuario.nombreCompleto)
        Text(stringResource(R.string.usuarios_usuario_y_rol, usuario.username, stringResource(textoDeRol(usuario.role))))
        DatosUsuario(modelo)
        Campo(
            modelo.contrasena,
            EscribirContrasenaFicha(modelo),
            stringResource(R.string.usuarios_contrasena_nueva),
            ayuda = stringResource(R.string.usuarios_contrasena_nueva_ayuda),
            secreto = true,
        )
        // Un admin ve todos los números: solo a los miembros se les asignan.
        if (modelo.rol != "admin" && modelo.numeros.isNotEmpty()) {
            TituloTarjeta(stringResource(R.string.menu_numeros))
            modelo.numeros.forEach { numero ->
                val marcado = numero.id in modelo.marcados
                Row(
                    Modifier
                        .fillMaxWidth()
                        .toggleable(marcado, role = Role.Checkbox) { modelo.marcar(numero.id, it) },
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = marcado, onCheckedChange = null)
                    Text("${numero.label} · ${numeroLegible(numero.e164)}")
                }
            }
        }
        modelo.falloEdicion?.let { Fallo(it) }
        if (modelo.guardado) Guardado(stringResource(R.string.admin_guardado))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(
                onClick = { alcance.launch { guardarUsuarioFicha(modelo) } },
                enabled = !modelo.ocupado,
                content = textos.textoGuardar,
            )
            OutlinedButton(onClick = CerrarEdicionAccion(modelo), content = textos.textoVolver)
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        AccionUsuario.entries.forEach { accion ->
            ConfirmarEnLinea(
                texto = stringResource(textoDe(accion)),
                preguntando = modelo.pregunta == accion,
                habilitado = !modelo.ocupado,
                alPreguntar = { modelo.preguntar(accion) },
                alConfirmar = { alcance.launch { confirmarUsuarioFicha(modelo) } },
                alCancelar = NoPreguntarAccion(modelo),
            )
        }
        modelo.falloAccion?.let { Fallo(it) }
        modelo.accionHecha?.let(::hechoDe)?.let { Guardado(stringResource(it)) }
    }
}
