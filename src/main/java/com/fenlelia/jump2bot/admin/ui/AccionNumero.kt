package com.fenlelia.jump2bot.admin.ui

/** Acción destructiva a confirmar. */
internal enum class AccionNumero { DAR_DE_BAJA, DESVINCULAR }
