package com.fenlelia.jump2bot.bandeja.logica

/** Los colores posibles de una etiqueta, cada uno con su clave. */
enum class ColorEtiqueta(val clave: String) {
    /**
     * Each clave is the constant's lowercase name, but nothing keeps them in step.
     */
    MORADO("morado"),
    AZUL("azul"),
    MAGENTA("magenta"),
    AMARILLO("amarillo"),
    ROJO("rojo"),
    MARINO("marino"),
}
