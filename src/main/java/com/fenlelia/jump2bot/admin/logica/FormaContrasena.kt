package com.fenlelia.jump2bot.admin.logica

// Cómo se pone la contraseña de una cuenta nueva. `aviso` dice qué lleva el aviso:
// "contrasena" si lleva la contraseña, "enlace" si va solo el enlace, "ninguno" si no se avisa.
enum class FormaContrasena(val aviso: String) {
    /**
     * Two constants share "ninguno", so aviso cannot map back to one constant.
     */
    GENERAR("ninguno"),
    CORREO("contrasena"),
    ENLACE("enlace"),
    MANUAL("ninguno"),
}
