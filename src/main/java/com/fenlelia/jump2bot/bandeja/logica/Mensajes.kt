package com.fenlelia.jump2bot.bandeja.logica

import com.fenlelia.jump2bot.comun.logica.RespuestaHttp
import com.fenlelia.jump2bot.comun.logica.jsonApi
import kotlinx.serialization.builtins.ListSerializer

/** Largo máximo del texto de búsqueda que se manda al servidor. */
const val LARGO_BUSQUEDA = 100

/** El color de etiqueta con esa clave; si no hay ninguno, [ColorEtiqueta.MORADO]. */
fun colorDe(clave: String?): ColorEtiqueta =
    ColorEtiqueta.entries.firstOrNull { it.clave == clave } ?: ColorEtiqueta.MORADO

/** Un número norteamericano `+1XXXXXXXXXX` como `+1 XXX XXX XXXX`; cualquier otro queda igual. */
fun numeroLegible(e164: String): String {
    // Only "+1" followed by exactly ten digits matches, so "+15551234567" becomes "+1 555 123
    // 4567"; extra digits or spaces return the input unchanged.
    val (area, central, linea) = Regex("^\\+1(\\d{3})(\\d{3})(\\d{4})$").find(e164)?.destructured
        ?: return e164
    return "+1 $area $central $linea"
}

/** El código del mensaje, o `null` si no trae o está en blanco. */
fun codigoDe(sms: Sms): String? = sms.code?.takeIf { it.isNotBlank() }

/**
 * El texto que se manda para buscar: los caracteres de control pasan a
 * espacios, se quitan los espacios de los extremos, se acota a
 * [LARGO_BUSQUEDA] caracteres y se vuelve a recortar.
 */
fun limpiarBusqueda(q: String): String = q
    .replace(Regex("[\\x00-\\x1f\\x7f]"), " ")
    .trim()
    .take(LARGO_BUSQUEDA)
    .trim()

/** ¿Hay alguna restricción activa (número, búsqueda o periodo distinto de todo)? */
fun hayFiltros(f: Filtros): Boolean =
    f.numero != null || limpiarBusqueda(f.busqueda).isNotEmpty() || f.periodo != Periodo.TODO

/** Inicio del día local `diasAtras` días antes de `ahora`, en la zona de `ahora`. */
private fun medianoche(ahora: java.time.ZonedDateTime, diasAtras: Long): java.time.Instant =
    ahora.toLocalDate()
        .minusDays(diasAtras)
        .atStartOfDay(ahora.zone)
        .toInstant()

/** El rango [desde, hasta) que describe el periodo elegido, en la zona de `ahora`. */
fun rangoDe(periodo: Periodo, ahora: java.time.ZonedDateTime): Rango = when (periodo) {
    // With no bounds, rutaSms adds neither "since" nor "until".
    Periodo.TODO -> Rango(null, null)
    // Hoy: desde la medianoche y sin techo.
    Periodo.HOY -> Rango(medianoche(ahora, 0), null)
    // Ayer entero: de la medianoche de ayer a la de hoy.
    Periodo.AYER -> Rango(medianoche(ahora, 1), medianoche(ahora, 0))
    // Incluye hoy.
    Periodo.SIETE_DIAS -> Rango(medianoche(ahora, 6), null)
    // Going back 29 days plus today gives 30 calendar days, just as 6 plus today gives seven.
    Periodo.TREINTA_DIAS -> Rango(medianoche(ahora, 29), null)
}

/**
 * La ruta con la consulta de la petición: solo los filtros activos y los
 * cursores que se den, en un orden fijo.
 */
fun rutaSms(
    f: Filtros,
    antes: String? = null,
    despues: String? = null,
    ahora: java.time.ZonedDateTime = java.time.ZonedDateTime.now(),
): String {
    // Taking "ahora" as a parameter keeps the range fixed for a given instant; the default uses
    // the current time.
    val rango = rangoDe(f.periodo, ahora)
    val partes = buildList<Pair<String, String>> {
        f.numero?.let { add("number_id" to it) }
        // The search is cleaned the same way as in hayFiltros, so a blank or control-only search
        // adds no "q" parameter.
        limpiarBusqueda(f.busqueda).takeIf { it.isNotEmpty() }?.let { add("q" to it) }
        // Instant.toString gives ISO-8601 in UTC with a trailing "Z".
        rango.desde?.let { add("since" to it.toString()) }
        rango.hasta?.let { add("until" to it.toString()) }
        antes?.let { add("before" to it) }
        despues?.let { add("after" to it) }
    }
    // With no parameters, no "?" is added.
    if (partes.isEmpty()) return "/sms"
    // Only values are encoded because keys are fixed literals; URLEncoder turns spaces into "+".
    return "/sms?" + partes.joinToString("&") { (k, v) ->
        "$k=${java.net.URLEncoder.encode(v, "UTF-8")}"
    }
}

/** Extrae de la página solo lo que la bandeja necesita: los mensajes y el cursor. */
fun bandejaDe(pagina: PaginaSms): Bandeja =
    Bandeja(mensajes = pagina.messages, siguiente = pagina.siguiente)

/** Une mensajes sin duplicados (por id), en orden **más nuevo primero**. */
fun unir(a: List<Sms>, b: List<Sms>): List<Sms> =
    (a + b).distinctBy { it.id }.sortedByDescending { it.id }

/** Cursor `after` para el refresco: el id más nuevo que hay ahora. */
fun cursorNuevos(b: Bandeja): String? = b.mensajes.maxOfOrNull { it.id }?.toString()

/**
 * Mezcla una página de mensajes nuevos (pedida con `after`) en la bandeja.
 * - Si la página trae cursor `siguiente`, no cupieron todos los nuevos:
 *   la bandeja pasa a ser esa página.
 * - Si no, se suman los nuevos a lo que ya había y se mantiene el cursor
 *   de la bandeja.
 */
fun conNuevos(b: Bandeja, pagina: PaginaSms): Bandeja = when {
    // The old messages are dropped so the list never has a gap between this page and older ones;
    // "Load more" continues from this page's cursor.
    pagina.siguiente != null ->
        bandejaDe(pagina)
    else ->
        Bandeja(mensajes = unir(pagina.messages, b.mensajes), siguiente = b.siguiente)
}

/**
 * Mezcla una página anterior (`Cargar más`, con su cursor `siguiente`)
 * en la bandeja: une lo ya visto con lo más viejo que llega y adopta el
 * cursor nuevo. La bandeja no se rehace, crece.
 */
fun conAnteriores(b: Bandeja, pagina: PaginaSms): Bandeja =
    Bandeja(
        mensajes = unir(b.mensajes, pagina.messages),
        siguiente = pagina.siguiente,
    )

/** Qué aviso de bandeja vacía corresponde: sin números, con filtros o ninguno. */
fun textoVacio(numerosVisibles: Int, f: Filtros): Vacio = when {
    // A missing number takes precedence over active filters.
    numerosVisibles == 0 -> Vacio.SIN_NUMEROS
    hayFiltros(f) -> Vacio.CON_FILTROS
    else -> Vacio.NINGUNO
}

/** Cada cuánto se refresca la bandeja, en milisegundos. */
const val REFRESCO_MS: Long = 15_000

// —— Interpretación de respuestas ——

/**
 * Convierte una respuesta cruda en el resultado tipado de la bandeja.
 * Un decode que falla en un 200 se trata como [Motivo.INESPERADO].
 */
fun interpretarPagina(respuesta: RespuestaHttp): Leido<PaginaSms> = interpretar(respuesta) {
    // kotlinx SerializationException extends IllegalArgumentException, so malformed JSON or
    // missing fields end up as null.
    try {
        jsonApi.decodeFromString<PaginaSms>(PaginaSms.serializer(), it)
    } catch (_: IllegalArgumentException) {
        null
    }
}

/** Igual que [interpretarPagina] pero para la lista de números visibles. */
fun interpretarNumeros(respuesta: RespuestaHttp): Leido<List<NumeroVisible>> = interpretar(respuesta) {
    // Same rule as the page: any decode failure becomes null.
    try {
        jsonApi.decodeFromString(ListSerializer(NumeroVisible.serializer()), it)
    } catch (_: IllegalArgumentException) {
        null
    }
}

/** Helper común: 200 decodifica; 401 sesión caducada; lo demás según [motivoDe]. */
private inline fun <T> interpretar(
    respuesta: RespuestaHttp,
    decodificar: (String) -> T?,
): Leido<T> = when (respuesta) {
    is RespuestaHttp.Http -> when (respuesta.codigo) {
        // A 200 whose body doesn't decode becomes INESPERADO instead of throwing.
        200 -> decodificar(respuesta.cuerpo)?.let { Leido.Ok(it) } ?: Leido.Fallo(Motivo.INESPERADO)
        // This is kept apart from Fallo so the caller can react to an expired session.
        401 -> Leido.SesionCaducada
        else -> Leido.Fallo(motivoDe(respuesta))
    }
    else -> Leido.Fallo(motivoDe(respuesta))
}

/**
 * En qué día cae un instante, contra `hoy` en la zona dada; `null` si la
 * fecha no se puede leer.
 */
fun diaDe(iso: String, zona: java.time.ZoneId, hoy: java.time.LocalDate): Dia? = try {
    // The text must carry an offset. The date is taken in "zona", so 01:00Z falls on the previous
    // day at -05:00.
    val fechaLocal = java.time.OffsetDateTime.parse(iso).atZoneSameInstant(zona).toLocalDate()
    when {
        fechaLocal == hoy -> Dia.HOY
        // Older dates and future dates both become OTRO.
        fechaLocal == hoy.minusDays(1) -> Dia.AYER
        else -> Dia.OTRO
    }
} catch (_: java.time.format.DateTimeParseException) {
    null
}

/**
 * La hora corta de un instante, en la zona dada y con el formato del
 * idioma dado; `null` si la fecha no se puede leer.
 */
fun horaLocal(iso: String, zona: java.time.ZoneId, idioma: java.util.Locale): String? = try {
    // The SHORT style follows "idioma", so the 12- or 24-hour clock depends on the locale.
    java.time.OffsetDateTime.parse(iso)
        .atZoneSameInstant(zona)
        .format(
            java.time.format.DateTimeFormatter
                .ofLocalizedTime(java.time.format.FormatStyle.SHORT)
                .withLocale(idioma)
        )
} catch (_: java.time.format.DateTimeParseException) {
    null
}

/**
 * Fecha mediana y hora corta de un instante, en la zona dada y con el
 * idioma dado; `null` si la fecha no se puede leer.
 */
fun fechaLocal(iso: String, zona: java.time.ZoneId, idioma: java.util.Locale): String? = try {
    java.time.OffsetDateTime.parse(iso)
        .atZoneSameInstant(zona)
        .format(
            java.time.format.DateTimeFormatter
                .ofLocalizedDateTime(
                    java.time.format.FormatStyle.MEDIUM,
                    java.time.format.FormatStyle.SHORT,
                )
                .withLocale(idioma)
        )
} catch (_: java.time.format.DateTimeParseException) {
    null
}
