package com.fenlelia.jump2bot.admin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fenlelia.jump2bot.admin.logica.Numero
import com.fenlelia.jump2bot.admin.logica.telefonoDe

import java.time.Instant

import kotlinx.coroutines.CoroutineScope

/** Contenido de cada ítem de la lista: la tarjeta del número con su teléfono. */
internal fun itemNumero(
    items: List<Numero>,
    modelo: NumerosModelo,
    ahora: Instant,
    alcance: CoroutineScope,
): @Composable LazyItemScope.(Int) -> Unit = { indice ->
    val n = items[indice]
    val tel = telefonoDe(n.id, modelo.telefonos)
    TarjetaNumero(n, tel, ahora, modelo, alcance)
}
