package com.fenlelia.jump2bot.admin.ui

/** Lo que se le ha propuesto al administrador, y todavía no ha contestado. */
internal data class PreguntaNumero(val accion: AccionNumero, val id: String)
