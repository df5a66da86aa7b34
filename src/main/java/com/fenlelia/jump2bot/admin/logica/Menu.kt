package com.fenlelia.jump2bot.admin.logica

// Los roles que decide el menú de la barra.
const val ROL_ADMIN = "admin"
/**
 * The match is exact. Null, "Admin" or any other role gets only MENSAJES and AJUSTES.
 */
const val ROL_USUARIO = "member"

// Qué pestañas muestra la barra según el rol: el admin las ve todas, el resto solo
// mensajes y ajustes.
fun pestanasDe(rol: String?): List<Pestana> =
    if (rol == ROL_ADMIN) Pestana.entries else listOf(Pestana.MENSAJES, Pestana.AJUSTES)

// La pestaña a mostrar: la elegida si entra para ese rol; si cayó una que
// no le toca, vuelve a mensajes.
fun pestanaVisible(
    elegida: Pestana,
    rol: String?,
): Pestana = if (elegida in pestanasDe(rol)) elegida else Pestana.MENSAJES
