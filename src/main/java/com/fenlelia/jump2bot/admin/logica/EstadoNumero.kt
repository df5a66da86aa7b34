package com.fenlelia.jump2bot.admin.logica

// Los estados de un número.
enum class EstadoNumero { ESPERANDO, ACTIVO }
