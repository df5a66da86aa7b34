package com.fenlelia.jump2bot.avisos.logica

/**
 * Qué decirle al usuario sobre el estado de los avisos.
 */
enum class TextoAvisos { ENCENDIDOS, APAGADOS, BLOQUEADOS }
