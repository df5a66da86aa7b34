package com.fenlelia.jump2bot.admin.logica

// El resultado al preparar una edición.
sealed interface Edicion<out T> {
  /**
   * Nothing lets SinCambios and Invalida stand for any Edicion<T>.
   */
  data object SinCambios : Edicion<Nothing>

  data class Invalida(val error: ErrorAdmin) : Edicion<Nothing>

  data class Mandar<T>(val cambios: T) : Edicion<T>
}
