package com.fenlelia.jump2bot.bandeja.ui

/** Pasa el texto de búsqueda al modelo. */
private class PantallaMensajesEscribirBusqueda(private val modelo: BandejaModelo) :
    (String) -> Unit {
    /**
     * Passes the text exactly as given, empty included, with no trimming here.
     */
    override fun invoke(busqueda: String) = modelo.escribirBusqueda(busqueda)
}
