package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.CodigoVinculacion

/** Código de vinculación y el número al que va atado. */
internal data class CodigoDe(val numeroId: String, val codigo: CodigoVinculacion)
