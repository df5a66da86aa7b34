package com.fenlelia.jump2bot.admin.logica

// La lógica de los cambios de la cuenta propia del admin.

// Lo más largo que se acepta del código de verificación en dos pasos.
const val LARGO_CODIGO_DOS_PASOS = 16

// Construye una edición a partir del formulario. El correo no puede quedar vacío; solo se
// mandan el correo y la contraseña nueva si cambian, y siempre con la contraseña actual.
internal fun cambiosCuenta(
  yo: Yo,
  correo: String,
  nueva: String,
  actual: String,
): Edicion<CambiosCuenta> {
  // Trimmed before the 254 cap, so an address of only spaces counts as empty and gives
  // CAMPOS_VACIOS.
  val correoLimpio = correo.trim().take(LARGO_CORREO)
  if (correoLimpio.isEmpty()) return Edicion.Invalida(ErrorAdmin.CAMPOS_VACIOS)

  val nuevaRecortada = nueva.take(LARGO_CONTRASENA_NUEVA)
  // An empty new password means keep the old one. Lengths 1 to 7 are rejected, checked after the
  // 128 cut.
  if (nuevaRecortada.isNotEmpty() && nuevaRecortada.length < MINIMO_CONTRASENA) {
    return Edicion.Invalida(ErrorAdmin.CONTRASENA_CORTA)
  }

  // An address equal to yo.email is not sent as a change.
  val correoCambio = correoLimpio.takeUnless { it == yo.email }
  val nuevaCambio = nuevaRecortada.ifEmpty { null }
  if (correoCambio == null && nuevaCambio == null) return Edicion.SinCambios

  // The current password is asked for only when something changes. It is not trimmed, so spaces
  // count.
  val actualRecortada = actual.take(128)
  if (actualRecortada.isEmpty()) return Edicion.Invalida(ErrorAdmin.FALTA_CONTRASENA_ACTUAL)

  return Edicion.Mandar(
    CambiosCuenta(
      email = correoCambio,
      password = nuevaCambio,
      actual = actualRecortada,
    ),
  )
}

// La petición para activar la verificación en dos pasos: con el secreto nuevo, el código de
// la app de autenticación y la contraseña actual. Si falta el código o la contraseña, no hay
// petición. El código se limpia de espacios y se recorta a [LARGO_CODIGO_DOS_PASOS].
internal fun peticionActivar(secreto: NuevoSecreto, codigo: String, actual: String): ActivarDosPasos? {
  // Whitespace goes before the cap, so "123 456" becomes "123456" and spaces never use up the 16.
  val codigoLimpio = codigo.filterNot { it.isWhitespace() }.take(LARGO_CODIGO_DOS_PASOS)
  if (codigoLimpio.isEmpty() || actual.isEmpty()) return null
  return ActivarDosPasos(
    secreto = secreto.secreto,
    codigo = codigoLimpio,
    actual = actual.take(128),
  )
}

// La petición para quitar la verificación en dos pasos, con la contraseña actual. Sin
// contraseña, no hay petición.
internal fun peticionQuitar(actual: String): QuitarDosPasos? {
  if (actual.isEmpty()) return null
  return QuitarDosPasos(actual = actual.take(128))
}
