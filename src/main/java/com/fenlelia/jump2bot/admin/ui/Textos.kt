/*
 * Maps the admin screens' enums (errors, tabs, password modes, user actions and label colors) to
 * Android resource ids: string ids for text and drawable ids for tab icons. Each function is an
 * exhaustive when over one enum with no else branch, so adding an enum value stops compilation
 * until it gets a mapping here. textoDe is overloaded by parameter type. hechoDe and avisoDe
 * return other messages for the same enums.
 */
package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.admin.logica.ErrorAdmin
import com.fenlelia.jump2bot.admin.logica.FormaContrasena
import com.fenlelia.jump2bot.admin.logica.Pestana
import com.fenlelia.jump2bot.bandeja.logica.ColorEtiqueta

/**
 * Several errors reuse general strings (the error_ ids without the admin_ prefix), and
 * AVISOS_SIN_TOKEN borrows a settings string. Editing those texts affects every place that uses
 * the same ids.
 */
fun textoDe(error: ErrorAdmin): Int = when (error) {
    ErrorAdmin.SIN_CONEXION -> R.string.error_sin_conexion
    ErrorAdmin.CAMPOS_VACIOS -> R.string.admin_error_campos_vacios
    ErrorAdmin.CONTRASENA_CORTA -> R.string.admin_error_contrasena_corta
    ErrorAdmin.FALTA_CONTRASENA_ACTUAL -> R.string.admin_error_falta_actual
    ErrorAdmin.DATOS_INVALIDOS -> R.string.error_datos_invalidos
    ErrorAdmin.INESPERADO -> R.string.error_inesperado
    ErrorAdmin.SOLO_ADMIN -> R.string.admin_error_solo_admin
    ErrorAdmin.SOLO_LECTURA -> R.string.admin_error_solo_lectura
    ErrorAdmin.SOPORTE_NO_PERMITIDO -> R.string.admin_error_soporte
    ErrorAdmin.DEMASIADOS_INTENTOS -> R.string.error_demasiados_intentos
    ErrorAdmin.USUARIO_NO_ENCONTRADO -> R.string.admin_error_usuario_no_encontrado
    ErrorAdmin.USERNAME_OCUPADO -> R.string.admin_error_username_ocupado
    ErrorAdmin.CORREO_OCUPADO -> R.string.admin_error_correo_ocupado
    ErrorAdmin.ULTIMO_ADMIN -> R.string.admin_error_ultimo_admin
    ErrorAdmin.NUMERO_NO_ENCONTRADO -> R.string.admin_error_numero_no_encontrado
    ErrorAdmin.NUMERO_NO_DISPONIBLE -> R.string.admin_error_numero_no_disponible
    ErrorAdmin.NUMERO_ASIGNADO_INVALIDO -> R.string.admin_error_asignacion
    ErrorAdmin.CORREO_NO_CONFIGURADO -> R.string.admin_error_correo_no_configurado
    ErrorAdmin.CORREO_NO_ENVIADO -> R.string.admin_error_correo_no_enviado
    ErrorAdmin.CONTRASENA_ACTUAL_INCORRECTA -> R.string.admin_error_actual_incorrecta
    ErrorAdmin.DEMASIADOS_CODIGOS -> R.string.admin_error_demasiados_codigos
    ErrorAdmin.TELEFONO_NO_ENCONTRADO -> R.string.admin_error_telefono_no_encontrado
    ErrorAdmin.CODIGO_DOS_PASOS_INVALIDO -> R.string.admin_error_codigo_dos_pasos
    ErrorAdmin.DOS_PASOS_YA_ACTIVA -> R.string.admin_error_dos_pasos_ya_activa
    ErrorAdmin.AVISOS_SIN_TOKEN -> R.string.ajustes_avisos_sin_token
}

/**
 * Gives the tab label. iconoDe below covers the same four tabs, so each tab has both a label and
 * an icon.
 */
fun textoDe(p: Pestana): Int = when (p) {
    Pestana.MENSAJES -> R.string.menu_mensajes
    Pestana.NUMEROS -> R.string.menu_numeros
    Pestana.USUARIOS -> R.string.menu_usuarios
    Pestana.AJUSTES -> R.string.menu_ajustes
}

fun iconoDe(p: Pestana): Int = when (p) {
    Pestana.MENSAJES -> R.drawable.ic_mensajes
    Pestana.NUMEROS -> R.drawable.ic_numeros
    Pestana.USUARIOS -> R.drawable.ic_usuarios
    Pestana.AJUSTES -> R.drawable.ic_ajustes
}

fun textoDe(f: FormaContrasena): Int = when (f) {
    FormaContrasena.GENERAR -> R.string.usuarios_forma_generar
    FormaContrasena.CORREO -> R.string.usuarios_forma_correo
    FormaContrasena.ENLACE -> R.string.usuarios_forma_enlace
    FormaContrasena.MANUAL -> R.string.usuarios_forma_manual
}

fun textoDe(a: AccionUsuario): Int = when (a) {
    AccionUsuario.ELIMINAR -> R.string.usuarios_eliminar
    AccionUsuario.CERRAR_SESIONES -> R.string.usuarios_cerrar_sesiones
    AccionUsuario.QUITAR_DOS_PASOS -> R.string.usuarios_quitar_dos_pasos
}

/** La confirmación para las acciones que se la piden. A eliminar, no. */
fun hechoDe(a: AccionUsuario): Int? = when (a) {
    // This is the only case with no confirmation text, so callers must handle the nullable Int.
    AccionUsuario.ELIMINAR -> null
    AccionUsuario.CERRAR_SESIONES -> R.string.usuarios_sesiones_cerradas
    AccionUsuario.QUITAR_DOS_PASOS -> R.string.usuarios_dos_pasos_quitada
}

/**
 * GENERAR and MANUAL share one notice, while CORREO and ENLACE each get their own, so those two
 * password modes give identical feedback.
 */
fun avisoDe(f: FormaContrasena): Int = when (f) {
    FormaContrasena.GENERAR,
    FormaContrasena.MANUAL -> R.string.usuarios_creado

    FormaContrasena.CORREO -> R.string.usuarios_enviada_por_correo
    FormaContrasena.ENLACE -> R.string.usuarios_enviado_enlace
}

/**
 * Gives the string id that names each ColorEtiqueta, only its text name.
 */
fun textoDe(c: ColorEtiqueta): Int = when (c) {
    ColorEtiqueta.MORADO -> R.string.color_morado
    ColorEtiqueta.AZUL -> R.string.color_azul
    ColorEtiqueta.MAGENTA -> R.string.color_magenta
    ColorEtiqueta.AMARILLO -> R.string.color_amarillo
    ColorEtiqueta.ROJO -> R.string.color_rojo
    ColorEtiqueta.MARINO -> R.string.color_marino
}
