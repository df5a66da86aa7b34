/*
 * Builds the messages tab from a BandejaModelo as one lazy list. The list holds the title, an
 * optional number rail, the period selector, the search field, a filter-clearing button, error
 * texts, the message cards, and a footer that shows either a spinner or a «cargar más» button. The
 * screen only reads model state and sends taps out through its callbacks. The search field is the
 * exception: it writes each keystroke into the model through escribirBusqueda. TarjetaSms looks up
 * each message's number in the same list the rail uses, to colour a strip and a label. CodigoSms
 * adds a copy button whenever codigoDe finds a code. The trailing lambdas are standalone text and
 * spinner slots built on the same string resources.
 */
package com.fenlelia.jump2bot.bandeja.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.PersistableBundle
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenlelia.jump2bot.R
import com.fenlelia.jump2bot.bandeja.logica.ColorEtiqueta
import com.fenlelia.jump2bot.bandeja.logica.Dia
import com.fenlelia.jump2bot.bandeja.logica.NumeroVisible
import com.fenlelia.jump2bot.bandeja.logica.Periodo
import com.fenlelia.jump2bot.bandeja.logica.Sms
import com.fenlelia.jump2bot.bandeja.logica.codigoDe
import com.fenlelia.jump2bot.bandeja.logica.colorDe
import com.fenlelia.jump2bot.bandeja.logica.diaDe
import com.fenlelia.jump2bot.bandeja.logica.fechaLocal
import com.fenlelia.jump2bot.bandeja.logica.hayFiltros
import com.fenlelia.jump2bot.bandeja.logica.horaLocal
import com.fenlelia.jump2bot.bandeja.logica.numeroLegible
import com.fenlelia.jump2bot.bandeja.logica.textoVacio
import com.fenlelia.jump2bot.ui.EtiquetaColor
import com.fenlelia.jump2bot.ui.MuestraColor
import com.fenlelia.jump2bot.ui.marca
import java.time.LocalDate
import java.time.ZoneId

/**
 * Pestaña “Mensajes”: carril de números, selector de período, búsqueda escrita, la bandeja y su
 * «cargar más».
 */
@Composable
fun PantallaMensajes(
    modelo: BandejaModelo,
    alElegirNumero: (String?) -> Unit,
    alElegirPeriodo: (Periodo) -> Unit,
    alBuscar: () -> Unit,
    alQuitarFiltros: () -> Unit,
    alCargarMas: () -> Unit,
    alReintentar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null list (numbers not loaded yet) is treated as empty, so the rail stays hidden and every
    // card is drawn without a strip or label.
    val numeros = modelo.numeros ?: emptyList()
    val bandeja = modelo.bandeja
    // Every section is its own item, so the whole tab scrolls as a single list in the order the
    // items are added here.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text(stringResource(R.string.mensajes_titulo), style = MaterialTheme.typography.titleLarge)
        }
        // El carril de números solo tiene sentido con más de uno.
        if (numeros.size > 1) {
            item { Numeros(numeros, modelo.filtros.numero, alElegirNumero) }
        }
        item { Periodos(modelo.filtros.periodo, alElegirPeriodo) }

        item {
            // Typing only updates busquedaEscrita through the model; nothing here searches per
            // keystroke, and a search is requested only from the keyboard's search action via
            // alBuscar.
            OutlinedTextField(
                value = modelo.busquedaEscrita,
                onValueChange = modelo::escribirBusqueda,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.mensajes_buscar)) },
                supportingText = { Text(stringResource(R.string.mensajes_busqueda_ayuda)) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { alBuscar() }),
                singleLine = true,
            )
        }

        // The clear button appears only when hayFiltros reports an active filter.
        if (hayFiltros(modelo.filtros)) {
            item {
                TextButton(onClick = alQuitarFiltros) { Text(stringResource(R.string.mensajes_quitar_filtros)) }
            }
        }
        // A refresh failure gets plain error text with no retry button, while fallo below adds a
        // retry button; both can show at once.
        modelo.falloRefresco?.let { fallo ->
            item { Text(stringResource(textoDe(fallo)), color = MaterialTheme.colorScheme.error) }
        }
        modelo.fallo?.let { fallo ->
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(textoDe(fallo)), color = MaterialTheme.colorScheme.error)
                    OutlinedButton(onClick = alReintentar) { Text(stringResource(R.string.mensajes_reintentar)) }
                }
            }
        }
        // While bandeja is null, neither the empty text nor the header is shown, but the footer
        // below can still show the spinner.
        if (bandeja != null) {
            if (bandeja.mensajes.isEmpty()) {
                // textoVacio picks the empty message from the number count and the active filters.
                item { Text(stringResource(textoDe(textoVacio(numeros.size, modelo.filtros)))) }
            } else {
                item {
                    Text(stringResource(R.string.mensajes_recientes), style = MaterialTheme.typography.titleMedium)
                }
            }
            // Keying by id ties each card's remembered state, such as the copied flag, to its
            // message rather than its position; ids must be unique within the list or LazyColumn
            // throws.
            items(bandeja.mensajes, key = { it.id }) { sms ->
                TarjetaSms(sms, numeros)
            }
        }
        when {
            // ocupado wins over the next cursor, so while a load is running the spinner replaces
            // «cargar más» and the button cannot be pressed again.
            modelo.ocupado ->
                item {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }

            // A non-null siguiente means another page exists; when it is null and nothing is
            // loading, the list ends with no footer.
            bandeja?.siguiente != null ->
                item {
                    OutlinedButton(onClick = alCargarMas, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.mensajes_cargar_mas))
                    }
                }
        }
    }
}

/** Carril de números: «Todos» primero (borra el elegido) y luego uno por número, con su color. */
@Composable
private fun Numeros(
    numeros: List<NumeroVisible>,
    elegido: String?,
    alElegir: (String?) -> Unit,
) {
    // Scrolls sideways so that a long set of numbers stays on one line instead of being squeezed.
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Opcion(stringResource(R.string.mensajes_todos), elegido == null, alPulsar = { alElegir(null) })
        for (numero in numeros) {
            // Options are matched by id, and each one carries the swatch of its number's own
            // colour.
            Opcion(
                texto = numero.label,
                elegida = elegido == numero.id,
                color = colorDe(numero.color),
                alPulsar = { alElegir(numero.id) },
            )
        }
    }
}

/** Selector del período: una opción por cada [Periodo]. */
@Composable
private fun Periodos(
    elegido: Periodo,
    alElegir: (Periodo) -> Unit,
) {
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Buttons follow the declaration order of Periodo.entries, so a new constant adds a button
        // automatically but needs a textoDe mapping.
        for (periodo in Periodo.entries) {
            Opcion(stringResource(textoDe(periodo)), elegido == periodo, alPulsar = { alElegir(periodo) })
        }
    }
}

/** Opción de un carril: la elegida va rellena; las demás, contorneadas. */
@Composable
private fun Opcion(
    texto: String,
    elegida: Boolean,
    color: ColorEtiqueta? = null,
    alPulsar: () -> Unit,
) {
    // Both button styles share this content; the swatch appears only when a colour is passed,
    // which the period selector never does.
    val contenido: @Composable () -> Unit = {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            color?.let { MuestraColor(it) }
            Text(texto)
        }
    }
    if (elegida) {
        Button(onClick = alPulsar) { contenido() }
    } else {
        OutlinedButton(onClick = alPulsar) { contenido() }
    }
}

/**
 * Tarjeta de un SMS: remitente, etiqueta del número y hora de recepción, el código si lo trae y
 * el cuerpo. La franja izquierda se colorea con el color del número.
 */
@Composable
internal fun TarjetaSms(
    sms: Sms,
    numeros: List<NumeroVisible>,
) {
    // The first locale of the configuration formats the time and date below.
    val localizado = LocalConfiguration.current.locales[0]
    val zona = ZoneId.systemDefault()
    // A message whose `numeroId` is not among the known numbers gets no strip and no label. This
    // includes every message while the numbers are not loaded yet (an empty list).
    val numero = numeros.firstOrNull { it.id == sms.numeroId }
    // color stays null whenever the number is not found, which is what hides both the strip and
    // the label.
    val color = numero?.let { colorDe(it.color) }
    val hora = horaLocal(sms.recibido, zona, localizado)
    // Dates are compared in the system zone: a message from today at 09:05 becomes the
    // mensajes_hoy text with that time, one from yesterday uses mensajes_ayer, and older ones get
    // fechaLocal; if horaLocal returns null on today or yesterday, no time line is drawn.
    val recibido = when (diaDe(sms.recibido, zona, LocalDate.now(zona))) {
        Dia.HOY -> hora?.let { stringResource(R.string.mensajes_hoy, it) }
        Dia.AYER -> hora?.let { stringResource(R.string.mensajes_ayer, it) }
        else -> fechaLocal(sms.recibido, zona, localizado)
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // IntrinsicSize.Min makes the row exactly as tall as its content, so the strip's
        // fillMaxHeight matches the card instead of collapsing or expanding.
        Row(Modifier.height(IntrinsicSize.Min)) {
            if (color != null) {
                Box(Modifier.width(4.dp).fillMaxHeight().background(color.marca()))
            }
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The sender is shown through numeroLegible rather than raw.
                Text(
                    stringResource(R.string.mensajes_de, numeroLegible(sms.sender)),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Checking both values lets the compiler smart-cast them; color is non-null
                    // only when numero is.
                    if (numero != null && color != null) {
                        // A non-filling weight lets a long label shrink so the time beside it
                        // keeps its room.
                        EtiquetaColor(color, numero.label, Modifier.weight(1f, fill = false))
                    }
                    recibido?.let {
                        Text(
                            it,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The code row appears only when codigoDe extracts something; the id is passed so
                // its copied state belongs to this message.
                codigoDe(sms)?.let { CodigoSms(sms.id, it) }
                Text(sms.body, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}

/** Código del SMS destacado, con un botón que lo copia y recuerda que ya se copió. */
@Composable
private fun CodigoSms(id: Long, codigo: String) {
    // The context is read during composition because the click handler below cannot read
    // composition locals.
    val contexto = LocalContext.current
    val etiqueta = stringResource(R.string.mensajes_codigo)
    // Keyed by the message id, so the flag resets for a different message and survives
    // configuration changes.
    var copiado by rememberSaveable(id) { mutableStateOf(false) }
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The non-filling weight lets a long code shrink before the copy button is pushed off the
        // row.
        Column(Modifier.weight(1f, fill = false)) {
            Text(
                etiqueta,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                codigo,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 2.sp,
                style = MaterialTheme.typography.headlineSmall,
            )
        }
        // After the first tap the label switches to «copiado» and stays that way for this message.
        OutlinedButton(onClick = {
            copiar(contexto, etiqueta, codigo)
            copiado = true
        }) {
            Text(stringResource(if (copiado) R.string.mensajes_copiado else R.string.mensajes_copiar))
        }
    }
}

/** Copia el código al portapapeles marcándolo como dato sensible. */
private fun copiar(
    contexto: Context,
    etiqueta: String,
    codigo: String,
) {
    val clip = ClipData.newPlainText(etiqueta, codigo)
    // Sets the platform's sensitive-content extra by its literal key, which the system clipboard
    // preview reads to hide the copied value.
    clip.description.extras = PersistableBundle().apply {
        putBoolean("android.content.extra.IS_SENSITIVE", true)
    }
    // If the clipboard service is unavailable, nothing is copied, yet the caller still marks the
    // code as copied.
    contexto.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip)
}

/**
 * A title slot for a lazy item in headlineSmall, unlike the titleLarge title PantallaMensajes
 * writes inline.
 */
internal val mensajesTituloLambda: @Composable (LazyItemScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.mensajes_titulo),
        style = MaterialTheme.typography.headlineSmall
    )
}

/**
 * Label and helper slots for a text field; the helper reads mensajes_buscar_ayuda, not
 * mensajes_busqueda_ayuda.
 */
internal val mensajesBuscarLambda: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.mensajes_buscar))
}

internal val mensajesBuscarAyudaLambda: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.mensajes_buscar_ayuda))
}

/**
 * Button-content slots drawn in a RowScope, the scope Material buttons give their content.
 */
internal val mensajesQuitarFiltrosLambda: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.mensajes_quitar_filtros))
}

internal val reintentarLambda: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.reintentar))
}

/**
 * A small-text item slot for mensajes_en_vivo, and below it a bare spinner item with no centring
 * box.
 */
internal val mensajesEnVivoLambda: @Composable (LazyItemScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.mensajes_en_vivo),
        style = MaterialTheme.typography.bodySmall
    )
}

internal val progresoMensajesLambda: @Composable (LazyItemScope.() -> Unit) = {
    CircularProgressIndicator()
}

internal val mensajesCargarMasLambda: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.mensajes_cargar_mas))
}
