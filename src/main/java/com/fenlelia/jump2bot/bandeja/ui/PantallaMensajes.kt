package com.fenlelia.jump2bot.bandeja.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fenlelia.jump2bot.R

/**
 * The LazyItemScope receiver lets this be passed straight to a LazyColumn item; stringResource is
 * read on each composition, so the text follows the current configuration.
 */
internal val mensajesTituloLambda: @Composable (LazyItemScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.mensajes_titulo),
        style = MaterialTheme.typography.headlineSmall
    )
}

/**
 * The plain no-receiver type matches TextField label and placeholder slots.
 */
internal val mensajesBuscarLambda: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.mensajes_buscar))
}

internal val mensajesBuscarAyudaLambda: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.mensajes_buscar_ayuda))
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons.
 */
internal val mensajesQuitarFiltrosLambda: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.mensajes_quitar_filtros))
}

internal val reintentarLambda: @Composable (RowScope.() -> Unit) = {
    Text(text = stringResource(R.string.reintentar))
}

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
