package com.fenlelia.jump2bot.receptor.logica

/*
 * Lógica **pura** de líneas.
 */

/** Suscripción desconocida. */
const val SIN_SUSCRIPCION = -1

/**
 * La línea que atiende el aviso llegado por [subscriptionId]. Emparejada **por
 * SIM**: la línea de ese SIM; si no la hay, solo se toma la única vinculada y
 * únicamente si su suscripción es desconocida. En cualquier otro caso, `null`.
 *
 * Solo entran las vinculadas ([Linea.vinculada]).
 */
fun elegirLinea(lineas: List<Linea>, subscriptionId: Int): Linea? {
    val vinculadas = lineas.filter { it.vinculada }
    // With an unknown subscription, a line is returned only when exactly one linked line exists.
    // None or several give null.
    if (subscriptionId == SIN_SUSCRIPCION) return vinculadas.singleOrNull()
    // An exact subscription match wins. Otherwise the sole linked line is taken only if its own
    // subscription is unknown, so a line bound to another SIM never answers. For example, one
    // linked line on 3 and a notice on 5 give null.
    return vinculadas.firstOrNull { it.subscriptionId == subscriptionId }
        ?: vinculadas.singleOrNull()?.takeIf { it.subscriptionId == SIN_SUSCRIPCION }
}

/**
 * La lista con [nueva] reemplazando a la línea que ocupaba su suscripción.
 */
fun conLinea(lineas: List<Linea>, nueva: Linea): List<Linea> =
    lineas.filter { it.subscriptionId != nueva.subscriptionId } + nueva

/**
 * La línea con la misma suscripción que [nueva], o `null` si no había ninguna.
 */
fun lineaSustituida(lineas: List<Linea>, nueva: Linea): Linea? =
    lineas.firstOrNull { it.subscriptionId == nueva.subscriptionId }

/**
 * Marca como desvinculada la línea de [deviceId] y borra su `token`.
 */
fun desvincular(lineas: List<Linea>, deviceId: String): List<Linea> =
    lineas.map { if (it.deviceId == deviceId) it.copy(vinculada = false, token = "") else it }

/** Borra la línea de la lista local. */
fun quitar(lineas: List<Linea>, deviceId: String): List<Linea> =
    lineas.filter { it.deviceId != deviceId }

/**
 * Las acciones que ofrece una línea según su `vinculada`. Una desvinculada vuelve a
 * vincular o se borra; una viva se desvincula.
 */
fun accionesDe(vinculada: Boolean): List<AccionLinea> =
    if (vinculada) listOf(AccionLinea.DESVINCULAR)
    else listOf(AccionLinea.VOLVER_A_VINCULAR, AccionLinea.QUITAR)

/**
 * Si una acción debe pedir confirmación.
 *
 *  - [AccionLinea.DESVINCULAR]: siempre confirma.
 *  - [AccionLinea.QUITAR]: confirma solo si hay pendientes.
 *  - [AccionLinea.VOLVER_A_VINCULAR]: no confirma.
 */
fun pideConfirmacion(accion: AccionLinea, pendientes: Int): Boolean = when (accion) {
    AccionLinea.DESVINCULAR -> true
    // A pending count of zero or less removes the line without asking.
    AccionLinea.QUITAR -> pendientes > 0
    AccionLinea.VOLVER_A_VINCULAR -> false
}

/**
 * El SIM que corresponde a una línea: primero por [Linea.subscriptionId]; si
 * ninguno coincide, por la ranura [Linea.simSlot]. `null` si no hay ninguno.
 */
fun simDe(sims: List<Sim>, linea: Linea): Sim? =
    sims.firstOrNull { it.subscriptionId == linea.subscriptionId }
        ?: sims.firstOrNull { it.slot == linea.simSlot }

/**
 * El SIM propuesto para vincular una línea más: el primero cuya suscripción no
 * lleva ninguna línea vinculada.
 *
 * Si todos los SIM ya tienen línea, devuelve el primero igualmente.
 *
 * `null` si no hay ningún SIM.
 */
fun simPropuesta(sims: List<Sim>, lineas: List<Linea>): Sim? {
    // Unlinked lines do not occupy their SIM, so that SIM can be proposed again.
    val vinculados = lineas.filter { it.vinculada }.map { it.subscriptionId }.toSet()
    // If every SIM already has a linked line, fall back to the first SIM rather than null.
    return sims.firstOrNull { it.subscriptionId !in vinculados } ?: sims.firstOrNull()
}
