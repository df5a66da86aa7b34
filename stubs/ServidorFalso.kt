/*
 * Stand-in for the Jump2Bot HTTP/JSON server (the app's backend, which can't be had here). It answers,
 * on 127.0.0.1, the routes that ApiBandeja, ApiAdmin (admin/datos/Rutas.kt) and the receiver's client
 * call, with the bodies of the app's @Serializable classes, doing the work in memory: one organisation
 * with its users, sessions, two-step (RFC 6238 TOTP + recovery codes), numbers, pairing codes, linked
 * phones, SMS and push subscriptions. Seeded with the admin `admin` / `admin-jump2bot`.
 */
package com.fenlelia.jump2bot.stubs

import com.fenlelia.jump2bot.admin.logica.CodigoVinculacion
import com.fenlelia.jump2bot.admin.logica.CodigosRecuperacion
import com.fenlelia.jump2bot.admin.logica.NuevoSecreto
import com.fenlelia.jump2bot.admin.logica.Numero
import com.fenlelia.jump2bot.admin.logica.Telefono
import com.fenlelia.jump2bot.admin.logica.Usuario
import com.fenlelia.jump2bot.admin.logica.UsuarioCreado
import com.fenlelia.jump2bot.admin.logica.Yo
import com.fenlelia.jump2bot.avisos.logica.ConfigPush
import com.fenlelia.jump2bot.avisos.logica.SuscripcionFcm
import com.fenlelia.jump2bot.bandeja.logica.NumeroVisible
import com.fenlelia.jump2bot.bandeja.logica.PaginaSms
import com.fenlelia.jump2bot.bandeja.logica.RespuestaLogin
import com.fenlelia.jump2bot.bandeja.logica.Sms
import com.fenlelia.jump2bot.comun.logica.CuerpoError
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * El servidor de Jump2Bot en memoria. Se arranca con [arrancar] y se para con [parar]; los métodos
 * públicos dejan a las pruebas sembrar y mirar el estado sin pasar por HTTP. Un solo cerrojo (`this`)
 * guarda todo el estado.
 */
class ServidorFalso private constructor() {

    // --- El estado ---

    private class Cuenta(
        val id: String, var username: String, var email: String, var nombre: String, var apellido: String,
        var rol: String, var contrasena: String?,
    ) {
        var activo = true; var avisos = true
        var secreto: String? = null; var secretoPendiente: String? = null
        val recuperacion = mutableListOf<String>()
        val numeros = mutableListOf<String>()
        val suscripciones = mutableListOf<SuscripcionFcm>()
        val fallos = mutableListOf<Instant>()
    }

    private class Buzon(val id: String, val e164: String, var etiqueta: String) {
        var estado = "pending"
        var color: String? = null
        val emitidos = mutableListOf<Instant>()
    }

    private class Aparato(val id: String, val numeroId: String, val modelo: String, val token: String) {
        var visto: Instant = Instant.now(); var revocado = false
        val recibidos = mutableSetOf<String>()
    }

    private class Codigo(val numeroId: String, val caduca: Instant)

    private class Fallo(val codigo: Int, val clave: String) : Exception(clave)

    private class Resp(val codigo: Int, val cuerpo: String?)

    private val cuentas = linkedMapOf<String, Cuenta>()
    private val buzones = linkedMapOf<String, Buzon>()
    private val aparatos = linkedMapOf<String, Aparato>()
    private val codigos = mutableMapOf<String, Codigo>()
    private val sesiones = mutableMapOf<String, String>()
    private val mensajes = mutableListOf<Sms>()
    private val buzonDeCorreo = mutableListOf<Pair<String, String>>()
    private val fallosVincular = mutableListOf<Instant>()
    private var ultimoId = 0
    private var ultimoSms = 0L
    private lateinit var http: HttpServer
    private lateinit var hilos: ExecutorService
    private lateinit var base: String

    /** Si es `true`, cada petición se corta sin respuesta (la app lo ve como falta de conexión). */
    @Volatile var caido = false

    /** El id del admin sembrado. */
    val adminId: String = crearUsuario("admin", "admin-jump2bot", "admin", "admin@jump2bot.example", "Ana", "Admin")

    // --- Para las pruebas ---

    /** Da de alta un usuario (rol `admin` o `member`) y devuelve su id. */
    @Synchronized
    fun crearUsuario(
        username: String, password: String, rol: String = "member", email: String = "$username@jump2bot.example",
        nombre: String = username, apellido: String = "",
    ): String {
        val c = Cuenta("u${++ultimoId}", username, email, nombre, apellido, rol, password)
        cuentas[c.id] = c
        return c.id
    }

    /** Da de alta un número, todavía sin teléfono (`pending`), y devuelve su id. */
    @Synchronized
    fun crearNumero(e164: String, etiqueta: String = e164): String {
        val b = Buzon("n${++ultimoId}", e164, etiqueta)
        buzones[b.id] = b
        return b.id
    }

    /** Asigna los números al usuario (los que ya tuviera se sustituyen). */
    @Synchronized
    fun asignar(usuarioId: String, numeroIds: List<String>) {
        cuentas.getValue(usuarioId).numeros.run { clear(); addAll(numeroIds) }
    }

    /** Deja un SMS en el número, como si lo hubiera subido su teléfono; devuelve su id. */
    @Synchronized
    fun anadirSms(numeroId: String, de: String, texto: String, recibido: Instant = Instant.now()): Long {
        val sms = Sms(++ultimoSms, numeroId, de, texto, recibido.toString(), codigoEn(texto))
        mensajes += sms
        return sms.id
    }

    /** Enciende los dos pasos del usuario sin pasar por la app; devuelve el secreto en base32. */
    @Synchronized
    fun activarDosPasos(usuarioId: String): String =
        secretoNuevo().also { cuentas.getValue(usuarioId).secreto = it }

    /** Las suscripciones push que el usuario ha registrado. */
    @Synchronized
    fun suscripciones(usuarioId: String): List<SuscripcionFcm> = cuentas.getValue(usuarioId).suscripciones.toList()

    /** El teléfono vinculado ahora al número, o `null`. */
    @Synchronized
    fun dispositivoDe(numeroId: String): String? = aparatos.values.firstOrNull { it.numeroId == numeroId && !it.revocado }?.id

    /** La última vez que se supo del teléfono, o `null` si no existe. */
    @Synchronized
    fun ultimaConexion(dispositivoId: String): Instant? = aparatos[dispositivoId]?.visto

    /** Hace como si del teléfono no se supiera nada desde [cuando]. */
    @Synchronized
    fun callarDesde(dispositivoId: String, cuando: Instant) { aparatos.getValue(dispositivoId).visto = cuando }

    /** Los SMS que tiene el número, del más viejo al más nuevo. */
    @Synchronized
    fun mensajes(numeroId: String): List<Sms> = mensajes.filter { it.numeroId == numeroId }

    /** Los correos que el servidor ha mandado: (destinatario, texto). */
    @Synchronized
    fun correos(): List<Pair<String, String>> = buzonDeCorreo.toList()

    /** Para el servidor. */
    fun parar() {
        http.stop(0)
        hilos.shutdownNow()
        if (System.getProperty(PROPIEDAD) == base) System.clearProperty(PROPIEDAD)
    }

    // --- HTTP ---

    private fun atender(ex: HttpExchange) {
        ex.use {
            if (caido) return
            val cuerpo = ex.requestBody.readBytes().decodeToString()
            val r = try {
                synchronized(this) { responder(ex, cuerpo) }
            } catch (f: Fallo) {
                error(f.codigo, f.clave)
            } catch (e: Exception) {
                e.printStackTrace()
                error(500, "servidor.error")
            }
            if (r.cuerpo == null) {
                ex.sendResponseHeaders(r.codigo, -1)
            } else {
                val bytes = r.cuerpo.toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                ex.sendResponseHeaders(r.codigo, bytes.size.toLong())
                ex.responseBody.write(bytes)
            }
        }
    }

    private fun responder(ex: HttpExchange, cuerpo: String): Resp {
        val partes = ex.requestURI.path.split("/").filter { it.isNotEmpty() }
        val id = partes.getOrNull(2)?.takeIf { partes[0] == "org" }
        val ruta = ex.requestMethod + " /" + partes.mapIndexed { i, s -> if (i == 2 && id != null) "*" else s }.joinToString("/")
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val consulta = ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            k to URLDecoder.decode(v, "UTF-8")
        }
        when (ruta) {
            "POST /auth/login" -> return entrar(objeto(cuerpo))
            "POST /auth/olvide-contrasena" -> return olvide(objeto(cuerpo))
            "POST /device/link" -> return vincular(objeto(cuerpo))
        }
        if (partes.firstOrNull() == "device") return receptor(ruta, token, cuerpo)
        val yo = cuentaDe(token)
        if (partes.firstOrNull() == "org") {
            if (yo.rol != "admin") throw Fallo(403, "permiso.solo_admin")
            return organizacion(ruta, id.orEmpty(), cuerpo)
        }
        return when (ruta) {
            "POST /auth/logout" -> hecho { sesiones.remove(token) }
            "GET /auth/me" -> ok(yoDe(yo))
            "PATCH /auth/me" -> cambiarCuenta(yo, objeto(cuerpo))
            "POST /auth/dos-pasos/nuevo" -> {
                val s = secretoNuevo().also { yo.secretoPendiente = it }
                ok(NuevoSecreto(s, "otpauth://totp/Jump2Bot:${yo.username}?secret=$s&issuer=Jump2Bot&algorithm=SHA1&digits=6&period=30"))
            }
            "POST /auth/dos-pasos/activar" -> activarDosPasos(yo, objeto(cuerpo))
            "POST /auth/dos-pasos/quitar" -> {
                comprobarActual(yo, objeto(cuerpo))
                hecho { yo.secreto = null; yo.recuperacion.clear() }
            }
            "POST /auth/sesiones/cerrar-otras" -> hecho { sesiones.entries.removeAll { it.value == yo.id && it.key != token } }
            "GET /push/config" -> ok(ConfigPush(null, true))
            "POST /push" -> {
                val s = objeto(cuerpo).let { SuscripcionFcm(it.pide("token"), it.texto("kind") ?: "fcm") }
                if (s.token.isBlank()) invalida()
                cuentas.values.forEach { c -> c.suscripciones.removeAll { it.token == s.token } }
                hecho { yo.suscripciones += s }
            }
            "GET /sms/numbers" -> ok(visibles(yo).map { NumeroVisible(it.id, it.e164, it.etiqueta, it.color) })
            "GET /sms" -> pagina(yo, consulta)
            else -> throw Fallo(404, "ruta.no_encontrada")
        }
    }

    // --- Sesión y cuenta propia ---

    // Los fallos de entrada van con 400, no 401 (que es solo para un token muerto): el HttpURLConnection
    // del JDK pierde el cuerpo de un 401 a un POST con largo fijo, y la app lee la clave de ese cuerpo.
    private fun entrar(pet: JsonObject): Resp {
        val usuario = pet.pide("username").trim()
        val contrasena = pet.pide("password")
        val ahora = Instant.now()
        val c = buscar(usuario)
        c?.fallos?.removeAll { it < ahora.minus(BLOQUEO) }
        if (c != null && c.fallos.size >= MAX_FALLOS) throw Fallo(429, "login.demasiados_intentos")
        if (c == null || !c.activo || c.contrasena != contrasena) {
            c?.fallos?.add(ahora)
            throw Fallo(400, "login.credenciales_invalidas")
        }
        if (c.secreto != null) {
            val codigo = pet.texto("codigo")?.takeIf { it.isNotBlank() } ?: throw Fallo(400, "login.falta_codigo")
            if (!codigoValido(c, codigo)) {
                c.fallos.add(ahora)
                throw Fallo(400, "login.codigo_invalido")
            }
        }
        c.fallos.clear()
        val token = aleatorio(ALFANUM, 32)
        sesiones[token] = c.id
        return ok(RespuestaLogin(token))
    }

    /** Un código TOTP (un paso de margen a cada lado) o un código de recuperación sin usar, que se gasta. */
    private fun codigoValido(c: Cuenta, codigo: String): Boolean {
        val ahora = System.currentTimeMillis()
        if ((-1..1).any { codigoTotp(c.secreto!!, ahora + it * PASO_MS) == codigo.trim() }) return true
        val limpio = codigo.filter { it.isLetterOrDigit() }.lowercase()
        return c.recuperacion.removeAll { it.filter(Char::isLetterOrDigit) == limpio }
    }

    private fun olvide(pet: JsonObject): Resp {
        val usuario = pet.pide("usuario").trim()
        buscar(usuario)?.takeIf { it.activo }?.let { buzonDeCorreo += it.email to "Para poner una contraseña nueva: $base/reponer?token=${aleatorio(ALFANUM, 32)}" }
        return Resp(204, null)
    }

    private fun buscar(u: String) = cuentas.values.firstOrNull { it.username.equals(u, true) || it.email.equals(u, true) }

    private fun cuentaDe(token: String?): Cuenta =
        token?.let(sesiones::get)?.let(cuentas::get)?.takeIf { it.activo } ?: throw Fallo(401, "sesion.caducada")

    private fun yoDe(c: Cuenta) = Yo(c.username, nombreCompleto(c), c.email, c.rol, c.secreto != null, c.avisos)

    private fun cambiarCuenta(c: Cuenta, pet: JsonObject): Resp {
        val email = pet.texto("email")
        val password = pet.texto("password")
        if (email != null || password != null) comprobarActual(c, pet)
        email?.let { correoLibre(it, c); c.email = it }
        password?.let { c.contrasena = it }
        pet.booleano("push_enabled")?.let { c.avisos = it }
        return ok(yoDe(c))
    }

    private fun comprobarActual(c: Cuenta, pet: JsonObject) {
        if (pet.texto("password_actual") != c.contrasena) throw Fallo(403, "cuenta.contrasena_actual_incorrecta")
    }

    private fun activarDosPasos(c: Cuenta, pet: JsonObject): Resp {
        val secreto = pet.pide("secreto")
        val codigo = pet.pide("codigo")
        if (c.secreto != null) throw Fallo(409, "dos_pasos.ya_activa")
        comprobarActual(c, pet)
        val ahora = System.currentTimeMillis()
        if (secreto != c.secretoPendiente || (-1..1).none { codigoTotp(secreto, ahora + it * PASO_MS) == codigo }) {
            throw Fallo(400, "dos_pasos.codigo_invalido")
        }
        c.secreto = secreto
        c.secretoPendiente = null
        c.recuperacion.clear()
        repeat(8) { c.recuperacion += aleatorio(MINUSCULAS, 4) + "-" + aleatorio(MINUSCULAS, 4) }
        return ok(CodigosRecuperacion(c.recuperacion.toList()))
    }

    private fun correoLibre(email: String, salvo: Cuenta?) {
        if (cuentas.values.any { it !== salvo && it.email.equals(email, true) }) throw Fallo(409, "usuario.correo_ocupado")
    }

    // --- Bandeja ---

    private fun visibles(c: Cuenta): List<Buzon> =
        buzones.values.filter { it.estado != "released" && (c.rol == "admin" || it.id in c.numeros) }

    /** Más nuevo primero; `before`/`after` son ids de SMS; `next_cursor` sigue con `before`. */
    private fun pagina(c: Cuenta, q: Map<String, String>): Resp {
        val vistos = visibles(c).map { it.id }.toSet()
        val numero = q["number_id"]?.also { if (it !in vistos) throw Fallo(404, "numero.no_encontrado") }
        val texto = q["q"]?.lowercase()
        val desde = q["since"]?.let(::instante)
        val hasta = q["until"]?.let(::instante)
        val antes = q["before"]?.let(::entero)
        val despues = q["after"]?.let(::entero)
        val todos = mensajes.filter { m ->
            val cuando = Instant.parse(m.recibido)
            m.numeroId in vistos && (numero == null || m.numeroId == numero) &&
                (texto == null || texto in m.body.lowercase() || texto in m.sender.lowercase()) &&
                (desde == null || !cuando.isBefore(desde)) && (hasta == null || cuando.isBefore(hasta)) &&
                (antes == null || m.id < antes) && (despues == null || m.id > despues)
        }.sortedByDescending { it.id }
        val trozo = todos.take(TAMANO_PAGINA)
        return ok(PaginaSms(trozo, trozo.lastOrNull()?.id?.toString()?.takeIf { todos.size > trozo.size }))
    }

    // --- Administración (/org) ---

    private fun organizacion(ruta: String, id: String, cuerpo: String): Resp = when (ruta) {
        "GET /org/users" -> ok(cuentas.values.map(::usuarioDe))
        "POST /org/users" -> crearDesdeApp(objeto(cuerpo))
        "PATCH /org/users/*" -> cambiarUsuario(cuenta(id), objeto(cuerpo))
        "PUT /org/users/*/numbers" -> {
            val c = cuenta(id)
            val ids = (objeto(cuerpo)["phone_number_ids"] as? JsonArray)?.map { (it as? JsonPrimitive)?.content.orEmpty() }
                ?: invalida()
            if (ids.any { buzones[it]?.estado.let { e -> e == null || e == "released" } }) throw Fallo(400, "asignacion.numero_invalido")
            c.numeros.run { clear(); addAll(ids.distinct()) }
            ok(usuarioDe(c))
        }
        "POST /org/users/*/cerrar-sesiones" -> cuenta(id).let { c -> hecho { sesiones.values.removeAll { it == c.id } } }
        "POST /org/users/*/quitar-dos-pasos" -> cuenta(id).let { c -> hecho { c.secreto = null; c.recuperacion.clear() } }
        "GET /org/numbers" -> ok(buzones.values.map(::numeroDe))
        "POST /org/numbers" -> {
            val pet = objeto(cuerpo)
            val e164 = pet.pide("e164")
            if (buzones.values.any { it.e164 == e164 && it.estado != "released" }) throw Fallo(409, "numero.no_disponible")
            ok(numeroDe(buzones.getValue(crearNumero(e164, pet.pide("label")))), 201)
        }
        "PATCH /org/numbers/*" -> {
            val b = buzon(id)
            val pet = objeto(cuerpo)
            pet.texto("label")?.let { b.etiqueta = it }
            pet.texto("color")?.let { b.color = it }
            ok(numeroDe(b))
        }
        "POST /org/numbers/*/pairing-code" -> {
            val b = vigente(buzon(id))
            val ahora = Instant.now()
            b.emitidos.removeAll { it < ahora.minus(Duration.ofHours(1)) }
            if (b.emitidos.size >= MAX_CODIGOS) throw Fallo(429, "vinculacion.demasiados_codigos")
            b.emitidos += ahora
            codigos.values.removeAll { it.numeroId == b.id }
            val codigo = aleatorio(ALFABETO_CODIGO, 8)
            val caduca = ahora.plus(VIDA_CODIGO)
            codigos[codigo] = Codigo(b.id, caduca)
            ok(CodigoVinculacion(codigo, caduca.toString(), "jump2bot://vincular?codigo=$codigo"), 201)
        }
        "POST /org/numbers/*/release" -> {
            val b = vigente(buzon(id))
            b.estado = "released"
            codigos.values.removeAll { it.numeroId == b.id }
            aparatos.values.filter { it.numeroId == b.id }.forEach { it.revocado = true }
            ok(numeroDe(b))
        }
        "GET /org/devices" -> ok(aparatos.values.filter { !it.revocado }.map { Telefono(it.id, it.numeroId, it.modelo, it.visto.toString()) })
        "POST /org/devices/*/revoke" -> {
            val a = aparatos[id]?.takeIf { !it.revocado } ?: throw Fallo(404, "dispositivo.no_encontrado")
            hecho { revocar(a) }
        }
        else -> throw Fallo(404, "ruta.no_encontrada")
    }

    private fun cuenta(id: String) = cuentas[id] ?: throw Fallo(404, "usuario.no_encontrado")
    private fun buzon(id: String) = buzones[id] ?: throw Fallo(404, "numero.no_encontrado")
    private fun vigente(b: Buzon) = b.takeIf { it.estado != "released" } ?: throw Fallo(409, "numero.no_disponible")

    private fun nombreCompleto(c: Cuenta) = "${c.nombre} ${c.apellido}".trim()

    private fun usuarioDe(c: Cuenta) = Usuario(
        c.id, c.username, c.email, nombreCompleto(c), c.rol, c.activo, c.nombre, c.apellido, c.numeros.toList(), c.secreto != null,
    )

    private fun numeroDe(b: Buzon) = Numero(b.id, b.e164, b.etiqueta, b.estado, b.color)

    /** El usuario sale del correo (su parte local); la contraseña, según `aviso`, se da, se genera o se manda. */
    private fun crearDesdeApp(pet: JsonObject): Resp {
        val email = pet.pide("email").trim()
        val rol = pet.pide("role").also { if (it != "admin" && it != "member") invalida() }
        val aviso = pet.pide("aviso")
        val dada = pet.texto("password")
        if (email.isEmpty()) invalida()
        correoLibre(email, null)
        val username = email.substringBefore("@").lowercase()
        if (cuentas.values.any { it.username.equals(username, true) }) throw Fallo(409, "usuario.username_ocupado")
        val contrasena = dada ?: aleatorio(ALFANUM, 12).takeIf { aviso != "enlace" }
        val c = cuentas.getValue(crearUsuario(username, "", rol, email, pet.pide("first_name"), pet.pide("last_name")))
        c.contrasena = contrasena
        when (aviso) {
            "contrasena" -> buzonDeCorreo += email to "Tu usuario es $username y tu contraseña $contrasena"
            "enlace" -> buzonDeCorreo += email to "Tu usuario es $username; pon tu contraseña en $base/reponer?token=${aleatorio(ALFANUM, 32)}"
        }
        val generada = contrasena.takeIf { dada == null && aviso == "ninguno" }
        return ok(UsuarioCreado(username, nombreCompleto(c), generada), 201)
    }

    private fun ultimoAdmin(c: Cuenta) = c.rol == "admin" && c.activo && cuentas.values.count { it.rol == "admin" && it.activo } == 1

    /** `{"active": …}` da de baja o reactiva; si no, son cambios de datos. */
    private fun cambiarUsuario(c: Cuenta, pet: JsonObject): Resp {
        val activo = pet.booleano("active")
        if (activo != null) {
            if (!activo && ultimoAdmin(c)) throw Fallo(409, "usuario.ultimo_admin")
            c.activo = activo
            if (!activo) sesiones.values.removeAll { it == c.id }
            return ok(usuarioDe(c))
        }
        val rol = pet.texto("role")
        if (rol != null && rol != "admin" && rol != "member") invalida()
        if (rol == "member" && ultimoAdmin(c)) throw Fallo(409, "usuario.ultimo_admin")
        pet.texto("email")?.let { correoLibre(it, c); c.email = it }
        pet.texto("first_name")?.let { c.nombre = it }
        pet.texto("last_name")?.let { c.apellido = it }
        pet.texto("password")?.let { c.contrasena = it }
        rol?.let { c.rol = it }
        return ok(usuarioDe(c))
    }

    // --- Receptor (/device) ---

    /** Un código vale una vez y hasta que caduca; cinco fallos en diez minutos cierran el paso un rato. */
    private fun vincular(pet: JsonObject): Resp {
        val codigo = pet.pide("code").uppercase()
        val modelo = pet.texto("model").orEmpty()
        val ahora = Instant.now()
        fallosVincular.removeAll { it < ahora.minus(Duration.ofMinutes(10)) }
        if (fallosVincular.size >= MAX_FALLOS) throw Fallo(429, "vinculacion.demasiados_intentos")
        val c = codigos.remove(codigo)?.takeIf { it.caduca > ahora && buzones[it.numeroId]?.estado != "released" }
        if (c == null) {
            fallosVincular += ahora
            throw Fallo(404, "vinculacion.codigo_invalido")
        }
        val b = buzones.getValue(c.numeroId)
        aparatos.values.filter { it.numeroId == b.id && !it.revocado }.forEach { it.revocado = true }
        val a = Aparato("d${++ultimoId}", b.id, modelo, aleatorio(ALFANUM, 40))
        aparatos[a.id] = a
        b.estado = "active"
        return Resp(200, salida.encodeToString(JsonObject.serializer(), buildJsonObject {
            put("token", a.token)
            put("device_id", a.id)
            putJsonObject("phone_number") { put("id", b.id); put("e164", b.e164); put("label", b.etiqueta) }
        }))
    }

    private fun receptor(ruta: String, token: String?, cuerpo: String): Resp {
        val a = aparatos.values.firstOrNull { it.token == token && !it.revocado } ?: throw Fallo(401, "dispositivo.revocado")
        return when (ruta) {
            "POST /device/heartbeat" -> hecho { a.visto = Instant.now() }
            "POST /device/unlink" -> hecho { revocar(a) }
            "POST /device/sms" -> {
                val lote = (objeto(cuerpo)["messages"] as? JsonArray ?: invalida()).map {
                    val m = it as? JsonObject ?: invalida()
                    listOf(m.pide("local_id"), m.pide("from"), m.pide("body"), m.pide("received_at"))
                }
                val fechas = lote.map { (_, _, _, r) ->
                    try { OffsetDateTime.parse(r).toInstant() } catch (e: Exception) { invalida() }
                }
                lote.forEachIndexed { i, (local, de, texto) -> if (a.recibidos.add(local)) anadirSms(a.numeroId, de, texto, fechas[i]) }
                a.visto = Instant.now()
                Resp(200, salida.encodeToString(JsonObject.serializer(), buildJsonObject {
                    putJsonArray("accepted") { lote.forEach { add(JsonPrimitive(it[0])) } }
                }))
            }
            else -> throw Fallo(404, "ruta.no_encontrada")
        }
    }

    /** El teléfono deja de valer; el número se queda, esperando otro teléfono. */
    private fun revocar(a: Aparato) {
        a.revocado = true
        buzones[a.numeroId]?.takeIf { it.estado == "active" }?.estado = "pending"
    }

    // --- Ayudas ---

    private inline fun <reified T> ok(valor: T, codigo: Int = 200) = Resp(codigo, salida.encodeToString(valor))
    private inline fun hecho(accion: () -> Unit): Resp { accion(); return Resp(204, null) }
    private fun error(codigo: Int, clave: String) = Resp(codigo, salida.encodeToString(CuerpoError(clave)))

    private fun invalida(): Nothing = throw Fallo(422, "peticion.invalida")

    private fun objeto(cuerpo: String): JsonObject =
        try { salida.parseToJsonElement(cuerpo) as? JsonObject } catch (e: IllegalArgumentException) { null }
            ?: invalida()

    private fun JsonObject.texto(clave: String): String? = (this[clave] as? JsonPrimitive)?.takeIf { it.isString }?.content
    private fun JsonObject.pide(clave: String): String = texto(clave) ?: invalida()
    private fun JsonObject.booleano(clave: String): Boolean? = (this[clave] as? JsonPrimitive)?.booleanOrNull

    private fun instante(texto: String): Instant =
        try { Instant.parse(texto) } catch (e: Exception) { invalida() }

    private fun entero(texto: String): Long = texto.toLongOrNull() ?: invalida()

    private fun codigoEn(texto: String): String? = Regex("(?<!\\d)\\d{4,8}(?!\\d)").find(texto)?.value

    companion object {
        private const val PROPIEDAD = "jump2bot.api"
        private const val ALFABETO_CODIGO = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        private const val ALFANUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        private const val MINUSCULAS = "abcdefghijkmnpqrstuvwxyz23456789"
        private const val PASO_MS = 30_000L
        private const val MAX_FALLOS = 5
        private const val MAX_CODIGOS = 5
        private const val TAMANO_PAGINA = 20
        private val BLOQUEO = Duration.ofMinutes(15)
        private val VIDA_CODIGO = Duration.ofMinutes(10)
        private val azar = SecureRandom()
        private val salida = Json { encodeDefaults = true; ignoreUnknownKeys = true }

        /** Arranca un servidor nuevo en 127.0.0.1, en un puerto libre, y apunta `jump2bot.api` a él. */
        @JvmStatic
        fun arrancar(): ServidorFalso {
            permitirPatch()
            val s = ServidorFalso()
            s.http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            s.hilos = Executors.newFixedThreadPool(4) { r -> Thread(r, "servidor-falso").apply { isDaemon = true } }
            s.http.executor = s.hilos
            s.http.createContext("/") { s.atender(it) }
            s.http.start()
            s.base = "http://127.0.0.1:${s.http.address.port}"
            System.setProperty(PROPIEDAD, s.base)
            return s
        }

        /** El código TOTP (RFC 6238: HMAC-SHA1, pasos de 30 s, 6 cifras) del secreto base32 en [instante] (ms). */
        @JvmStatic
        fun codigoTotp(secreto: String, instante: Long = System.currentTimeMillis()): String {
            val limpio = secreto.uppercase().filter { it in BASE32 }
            var acumulado = 0L
            var bits = 0
            val clave = buildList {
                for (ch in limpio) {
                    acumulado = (acumulado shl 5) or BASE32.indexOf(ch).toLong()
                    bits += 5
                    if (bits >= 8) { bits -= 8; add(((acumulado shr bits) and 0xff).toByte()) }
                }
            }.toByteArray()
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(clave, "HmacSHA1")) }
                .doFinal(ByteBuffer.allocate(8).putLong(instante / PASO_MS).array())
            val o = mac[19].toInt() and 0xf
            val n = ByteBuffer.wrap(mac, o, 4).int and 0x7fffffff
            return "%06d".format(n % 1_000_000)
        }

        /**
         * HttpURLConnection del JDK (el de Robolectric) no deja poner PATCH, que la app usa y el del
         * teléfono sí admite: se cambia TRACE, que nadie usa, por PATCH en su lista de métodos.
         */
        private fun permitirPatch() {
            val campo = Class.forName("java.net.HttpURLConnection").getDeclaredField("methods")
            val inseguro = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
            @Suppress("UNCHECKED_CAST")
            val metodos = inseguro.getObject(inseguro.staticFieldBase(campo), inseguro.staticFieldOffset(campo)) as Array<String>
            if ("PATCH" !in metodos) metodos[metodos.indexOf("TRACE")] = "PATCH"
        }

        /** Un secreto nuevo de 20 bytes, en base32 sin relleno. */
        private fun secretoNuevo(): String = aleatorio(BASE32, 32)

        private fun aleatorio(alfabeto: String, largo: Int) = String(CharArray(largo) { alfabeto[azar.nextInt(alfabeto.length)] })
    }
}
