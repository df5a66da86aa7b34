package com.fenlelia.jump2bot.admin.logica

import com.fenlelia.jump2bot.bandeja.logica.colorDe
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.FormatStyle
import java.util.Locale

/** Tras cuánto se considera que un teléfono ha dejado de reportar. */
internal val SIN_REPORTAR_TRAS: Duration = Duration.ofHours(3)

/** Largo máximo del número E.164. */
internal const val LARGO_E164 = 24

/** Largo máximo de la etiqueta. */
internal const val LARGO_ETIQUETA = 60

/** El estado que pintará el numerito, del modelo del backend; `null` para cualquier otro estado. */
internal fun estadoDe(numero: Numero): EstadoNumero? = when (numero.status) {
    "pending" -> EstadoNumero.ESPERANDO
    "active" -> EstadoNumero.ACTIVO
    else -> null
}

/** Los números que merecen ficha: todos menos los ya liberados. */
internal fun vigentes(numeros: List<Numero>): List<Numero> =
    numeros.filter { it.status != "released" }

/** El teléfono que sostiene al número; `null` si no hay ninguno. */
internal fun telefonoDe(numeroId: String, telefonos: List<Telefono>): Telefono? =
    telefonos.find { it.numeroId == numeroId }

/** Si lleva demasiado sin reportarse; un `ultimaConexion` ilegible cuenta como que no. */
internal fun noReporta(telefono: Telefono, ahora: Instant): Boolean = try {
    // A timestamp in the future gives a negative duration, which never exceeds three hours, so it
    // counts as reporting. A last connection four hours before `ahora` returns true.
    Duration.between(OffsetDateTime.parse(telefono.ultimaConexion).toInstant(), ahora) > SIN_REPORTAR_TRAS
} catch (_: DateTimeParseException) {
    // A phone whose timestamp cannot be parsed is never flagged as silent.
    false
}

/** Quita los separadores que la gente pega al número (espacios, guiones, paréntesis y puntos). */
internal fun normalizarNumero(texto: String): String = texto
    .replace(Regex("[\\s\\-().]"), "")

/**
 * La petición del alta, ya normalizada y recortada a los límites de columna; `null` si
 * falta el número real o la etiqueta.
 */
internal fun peticionNumero(e164: String, etiqueta: String): NumeroNuevo? {
    // Separators are stripped before truncating, so "+34 600-11-22-33" keeps all twelve characters
    // rather than spending the 24-character limit on spaces and dashes.
    val numero = normalizarNumero(e164).take(LARGO_E164)
    val nombre = etiqueta.trim().take(LARGO_ETIQUETA)
    // Emptiness is checked after cleaning, so a number made only of separators, or a blank label,
    // still yields null.
    return if (numero.isEmpty() || nombre.isEmpty()) null else NumeroNuevo(numero, nombre)
}

/**
 * Los cambios de un número al guardar: la etiqueta siempre — un campo vacío es un error,
 * no un borrado — y el color como llegue. Un campo que coincide con el valor real del
 * número se lleva como `null`, «no tocar»; nada se mueve ⇒ [Edicion.SinCambios].
 */
internal fun cambiosNumero(numero: Numero, etiqueta: String, color: String? = null): Edicion<CambiosNumero> {
    // Trimmed before comparing, so " Ventas " against a stored "Ventas" counts as unchanged.
    val nombre = etiqueta.trim().take(LARGO_ETIQUETA)
    if (nombre.isEmpty()) return Edicion.Invalida(ErrorAdmin.CAMPOS_VACIOS)
    val cambios = CambiosNumero(
        label = nombre.takeIf { it != numero.label },
        color = color?.takeIf { it != colorDe(numero.color).clave },
    )
    // A null color and a color equal to the one shown (colorDe of the stored one) both mean
    // "don't touch", so only a differing label or color produces a request.
    return if (cambios == CambiosNumero(null, null)) Edicion.SinCambios else Edicion.Mandar(cambios)
}

/** Un código de ocho caracteres se muestra partido en dos mitades con guion; cualquier otro, tal cual. */
internal fun codigoLegible(codigo: String): String =
    if (codigo.length == 8) "${codigo.take(4)}-${codigo.drop(4)}" else codigo

/** La hora local del instante ISO, en el formato corto e idioma del dispositivo; `null` si llega ilegible. */
internal fun horaDe(iso: String, zona: ZoneId, idioma: Locale): String? = try {
    // The string must carry an offset. A bare local time fails parsing and yields null.
    OffsetDateTime.parse(iso)
        .atZoneSameInstant(zona)
        .format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(idioma))
} catch (_: DateTimeParseException) {
    null
}
