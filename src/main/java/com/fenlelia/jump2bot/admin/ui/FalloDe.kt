package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.ErrorAdmin

/** Fallo de una operación, con el id que lo originó. */
internal data class FalloDe(val id: String, val error: ErrorAdmin)
