/*
 * Maps each value of five logic-layer enums to the Android string resource id that displays it.
 * Overloads of one function name are picked by the argument's static type. Callers get back only
 * an Int id and must resolve it themselves, for example with getString.
 */
package com.fenlelia.jump2bot.bandeja.ui

import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.logica.AvisoHuella
import com.fenlelia.jump2bot.bandeja.logica.Interruptor
import com.fenlelia.jump2bot.bandeja.logica.Motivo
import com.fenlelia.jump2bot.bandeja.logica.Periodo
import com.fenlelia.jump2bot.bandeja.logica.Vacio

/**
 * Each when lists every value and has no else branch. Adding a value to one of these enums
 * therefore stops compilation until it is given a text here.
 */
fun textoDe(motivo: Motivo): Int = when (motivo) {
    Motivo.CREDENCIALES         -> R.string.error_credenciales
    Motivo.CODIGO_INVALIDO      -> R.string.error_codigo_invalido
    Motivo.DEMASIADOS_INTENTOS  -> R.string.error_demasiados_intentos
    Motivo.SIN_ORGANIZACION     -> R.string.error_sin_organizacion
    Motivo.DATOS_INVALIDOS      -> R.string.error_datos_invalidos
    Motivo.SIN_CONEXION         -> R.string.error_sin_conexion
    Motivo.INESPERADO           -> R.string.error_inesperado
}

/**
 * Picks which empty-list message to show; the caller decides which Vacio value applies.
 */
fun textoDe(vacio: Vacio): Int = when (vacio) {
    Vacio.SIN_NUMEROS  -> R.string.mensajes_sin_numeros
    Vacio.CON_FILTROS  -> R.string.mensajes_ninguno_con_filtros
    Vacio.NINGUNO      -> R.string.mensajes_ninguno
}

fun textoDe(periodo: Periodo): Int = when (periodo) {
    Periodo.TODO        -> R.string.mensajes_periodo_todo
    Periodo.HOY         -> R.string.mensajes_periodo_hoy
    Periodo.AYER        -> R.string.mensajes_periodo_ayer
    Periodo.SIETE_DIAS  -> R.string.mensajes_periodo_7
    Periodo.TREINTA_DIAS -> R.string.mensajes_periodo_30
}

fun textoDe(aviso: AvisoHuella): Int = when (aviso) {
    AvisoHuella.BLOQUEO -> R.string.huella_aviso_bloqueo
    AvisoHuella.SIN_HUELLA -> R.string.huella_aviso_sin_huella
    AvisoHuella.HUELLAS_CAMBIADAS -> R.string.huella_aviso_cambiadas
    AvisoHuella.OTRO -> R.string.huella_aviso_otro
}

fun textoDe(estado: Interruptor): Int = when (estado) {
    Interruptor.ACTIVADA      -> R.string.ajustes_huella_activada
    Interruptor.DESACTIVADA   -> R.string.ajustes_huella_desactivada
    Interruptor.NO_DISPONIBLE -> R.string.ajustes_huella_no_disponible
}
