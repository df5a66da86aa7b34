package com.fenlelia.jump2bot.receptor.logica

/** La pantalla que muestra el receptor. */
enum class Pantalla {
    /** Primera vez: qué hace el receptor y el consentimiento. */
    PRESENTACION,

    /** Faltan permisos imprescindibles. */
    FALTAN_PERMISOS,

    /** Vincular una línea con el código o el QR. */
    VINCULAR,

    /** Espera del SMS de prueba en la línea recién vinculada. */
    PRUEBA,

    /** Estado de las líneas del teléfono. */
    ESTADO,
}
