package com.fenlelia.jump2bot.admin.logica

/** Las pestañas del panel. */
enum class Pestana { MENSAJES, NUMEROS, USUARIOS, AJUSTES }
