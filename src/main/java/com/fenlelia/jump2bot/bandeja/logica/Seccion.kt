package com.fenlelia.jump2bot.bandeja.logica

/** Dónde está el usuario dentro de la app. */
enum class Seccion {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal() and compareTo.
     */
    INICIO,

    /** El buzón de un receptor concreto. */
    RECEPTOR,

    BANDEJA,
}
