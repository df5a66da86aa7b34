package com.fenlelia.jump2bot.admin.logica

/** Topes de largo de los campos del formulario. */
const val LARGO_NOMBRE          = 60
const val LARGO_CORREO          = 254
const val LARGO_CONTRASENA_NUEVA = 128
const val MINIMO_CONTRASENA     = 8

/** Nombre y apellido si ya vienen partidos; si no, el nombre completo partido por el primer espacio. */
fun nombreYApellido(u: Usuario): Pair<String, String> = when {
    u.nombre.isNotBlank() -> u.nombre to u.apellido
    else -> u.nombreCompleto.trim().let { full ->
        val corte = full.indexOfFirst { it.isWhitespace() }
        // "Ana María López" gives "Ana" and "María López"; with no whitespace the surname is "".
        if (corte == -1) full to "" else full.take(corte) to full.drop(corte).trim()
    }
}

/** Las dos secciones por separado, ordenadas por nombre completo. */
fun activos(usuarios: List<Usuario>)    = usuarios.filter { it.active }.sortedBy { it.nombreCompleto.lowercase() }
fun eliminados(usuarios: List<Usuario>) = usuarios.filter { !it.active }.sortedBy { it.nombreCompleto.lowercase() }

/**
 * Empty doesn't count as short, so an empty password in an edit means leave it as is.
 */
private fun contrasenaCorta(contrasena: String) = contrasena.isNotEmpty() && contrasena.length < MINIMO_CONTRASENA

/** Da el alta hecha como usuario nuevo, o por qué no se deja hacer. */
fun peticionAlta(
    nombre: String,
    apellido: String,
    correo: String,
    rol: String,
    forma: FormaContrasena,
    contrasena: String,
): Alta {
    val email = correo.trim().take(LARGO_CORREO)
    val nombreLimpio = nombre.trim().take(LARGO_NOMBRE)
    if (nombreLimpio.isEmpty() || email.isEmpty()) return Alta.Invalida(ErrorAdmin.CAMPOS_VACIOS)
    // Solo MANUAL lleva contraseña; vacía o corta no se deja.
    val password = when (forma) {
        FormaContrasena.MANUAL -> contrasena.take(LARGO_CONTRASENA_NUEVA).also {
            when {
                // Emptiness is checked first because contrasenaCorta lets an empty one through.
                it.isEmpty() -> return Alta.Invalida(ErrorAdmin.CAMPOS_VACIOS)
                contrasenaCorta(it) -> return Alta.Invalida(ErrorAdmin.CONTRASENA_CORTA)
            }
        }
        else -> null
    }
    return Alta.Mandar(UsuarioNuevo(
        email = email,
        nombre = nombreLimpio,
        apellido = apellido.trim().take(LARGO_NOMBRE),
        role = if (rol == "admin") "admin" else "member",
        aviso = forma.aviso,
        password = password,
    ))
}

/**
 * Los cambios que se han metido en el formulario de edición, contados contra el usuario como estaba
 * cargado: lo que no se movió se queda en null, y si no hay nada que mandar da [Edicion.SinCambios].
 * La contraseña solo va si se escribe.
 */
fun cambiosUsuario(
    original: Usuario,
    nombre: String,
    apellido: String,
    correo: String,
    rol: String,
    contrasena: String,
): Edicion<CambiosUsuario> {
    val nombreLimpio = nombre.trim().take(LARGO_NOMBRE)
    val apellidoLimpio = apellido.trim().take(LARGO_NOMBRE)
    val emailLimpio = correo.trim().take(LARGO_CORREO)
    if (nombreLimpio.isEmpty() || emailLimpio.isEmpty()) return Edicion.Invalida(ErrorAdmin.CAMPOS_VACIOS)
    // Not trimmed, so spaces count toward the minimum length.
    val contrasenaLimpia = contrasena.take(LARGO_CONTRASENA_NUEVA)
    if (contrasenaCorta(contrasenaLimpia)) return Edicion.Invalida(ErrorAdmin.CONTRASENA_CORTA)
    // Compared against the split name, so a user with only nombreCompleto changes only if the
    // split differs.
    val (nombreOriginal, apellidoOriginal) = nombreYApellido(original)
    val cambios = CambiosUsuario(
        nombre = nombreLimpio.takeIf { it != nombreOriginal },
        apellido = apellidoLimpio.takeIf { it != apellidoOriginal },
        email = emailLimpio.takeIf { it != original.email },
        role = rol.takeIf { it != original.role },
        password = contrasenaLimpia.takeIf { it.isNotEmpty() },
    )
    // Nothing to send only when every field matches a default-built CambiosUsuario.
    return if (cambios == CambiosUsuario()) Edicion.SinCambios else Edicion.Mandar(cambios)
}

/** Las asignaciones nuevas de un usuario, o null si no se tocan (un admin no las tiene). */
fun asignacionesNuevas(original: Usuario, rol: String, marcados: Set<String>, orden: List<String>): Asignaciones? {
    if (rol == "admin") return null
    // Keeps the order of orden; checked numbers not listed there are dropped.
    val nuevos = orden.filter { it in marcados }
    // Compared as sets, so order or repeats alone don't count as a change.
    if (nuevos.toSet() == original.numeros.toSet()) return null
    return Asignaciones(nuevos)
}
