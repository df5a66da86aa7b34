package com.fenlelia.jump2bot.avisos.logica

/**
 * Qué hay que hacer para que los avisos vuelvan a llegar.
 */
enum class PasoActivar { REGISTRAR, PEDIR_PERMISO, ABRIR_AJUSTES }
