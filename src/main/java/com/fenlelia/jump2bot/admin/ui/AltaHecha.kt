package com.fenlelia.jump2bot.admin.ui

import com.fenlelia.jump2bot.admin.logica.FormaContrasena
import com.fenlelia.jump2bot.admin.logica.UsuarioCreado

/** Resultado de un alta: el usuario creado y la forma de su contraseña. */
internal data class AltaHecha(val creado: UsuarioCreado, val forma: FormaContrasena)
