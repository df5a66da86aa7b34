package com.fenlelia.jump2bot.admin.ui

/** Acciones destructivas sobre un usuario. */
enum class AccionUsuario { ELIMINAR, CERRAR_SESIONES, QUITAR_DOS_PASOS }
