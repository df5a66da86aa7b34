// Stand-in for the phone's SMS side, which Robolectric lacks: the radio delivering an SMS to a SIM
// (the system's SMS_RECEIVED broadcast, with real 3GPP SMS-DELIVER "pdus", "format" and the
// subscription extra) and the SMS app's inbox (the content://sms/inbox provider that READ_SMS reads,
// kept in an in-memory SQLite table). [InstalarBandejaSms], listed in
// src/test/resources/META-INF/services, installs an empty inbox before every Robolectric run.
package com.fenlelia.jump2bot.stubs

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.Telephony
import android.telephony.SubscriptionManager
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowContentResolver

/** Los SMS que llegan al teléfono. */
object TelefonoSms {

    /**
     * Un SMS de [de] con [texto] llega a la SIM de [suscripcion]: la app de SMS lo guarda en la
     * bandeja y el sistema lo avisa (SMS_RECEIVED) a las apps con RECEIVE_SMS.
     */
    fun entregar(suscripcion: Int, de: String, texto: String, enviado: Instant = Instant.now()) {
        dejarEnBandeja(suscripcion, de, texto, enviado)
        val app = RuntimeEnvironment.getApplication()
        if (app.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) return
        val pdus: Array<Any> = pdusDeEntrega(de, texto, enviado).toTypedArray()
        val aviso = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", pdus as Any as Serializable)
            .putExtra("format", "3gpp")
            .putExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, suscripcion)
            .putExtra("subscription", suscripcion)
        // El sistema solo lo entrega a las apps con RECEIVE_SMS: esa comprobación va arriba.
        app.sendBroadcast(aviso)
    }

    /** Un SMS que llegó sin nadie escuchando: solo queda en la bandeja del teléfono. */
    fun dejarEnBandeja(suscripcion: Int, de: String, texto: String, enviado: Instant = Instant.now()) {
        BandejaSms.actual.insert(
            Telephony.Sms.Inbox.CONTENT_URI,
            ContentValues().apply {
                put(Telephony.Sms.ADDRESS, de)
                put(Telephony.Sms.BODY, texto)
                put(Telephony.Sms.DATE, System.currentTimeMillis())
                // El centro de mensajes sella con segundos, como en el PDU.
                put(Telephony.Sms.DATE_SENT, enviado.truncatedTo(ChronoUnit.SECONDS).toEpochMilli())
                put(Telephony.Sms.SUBSCRIPTION_ID, suscripcion)
            },
        )
    }

    /**
     * Los PDU SMS-DELIVER (3GPP 23.040) de un SMS en UCS-2: uno si cabe en 70 caracteres; si no,
     * partes de 67 con la cabecera de concatenación.
     */
    fun pdusDeEntrega(de: String, texto: String, enviado: Instant): List<ByteArray> {
        val trozos = if (texto.length <= 70) listOf(texto) else texto.chunked(67)
        val referencia = (texto.hashCode() and 0xFF)
        return trozos.mapIndexed { i, trozo ->
            val salida = ByteArrayOutputStream()
            salida.write(0x00) // sin SMSC: el de por defecto
            salida.write(if (trozos.size > 1) 0x44 else 0x04) // SMS-DELIVER, sin más mensajes (+ UDHI)
            val digitos = de.filter { it.isDigit() }
            salida.write(digitos.length)
            salida.write(if (de.startsWith("+")) 0x91 else 0x81)
            salida.write(semiOctetos(digitos))
            salida.write(0x00) // TP-PID
            salida.write(0x08) // TP-DCS: UCS-2
            val t = enviado.atOffset(ZoneOffset.UTC)
            val sello = "%02d%02d%02d%02d%02d%02d".format(t.year % 100, t.monthValue, t.dayOfMonth, t.hour, t.minute, t.second)
            salida.write(semiOctetos(sello))
            salida.write(0x00) // zona: UTC
            val cabecera = if (trozos.size > 1) byteArrayOf(5, 0, 3, referencia.toByte(), trozos.size.toByte(), (i + 1).toByte()) else ByteArray(0)
            val datos = cabecera + trozo.toByteArray(Charsets.UTF_16BE)
            salida.write(datos.size)
            salida.write(datos)
            salida.toByteArray()
        }
    }

    /** Dígitos en semi-octetos invertidos, rellenando con F. */
    private fun semiOctetos(digitos: String): ByteArray =
        (if (digitos.length % 2 == 1) digitos + "F" else digitos).chunked(2)
            .map { ((it[1].digitToInt(16) shl 4) or it[0].digitToInt(16)).toByte() }
            .toByteArray()
}

/** La bandeja de SMS del teléfono (content://sms/inbox): solo con READ_SMS se lee. */
class BandejaSms : ContentProvider() {

    private val bd: SQLiteDatabase by lazy {
        SQLiteDatabase.create(null).apply {
            execSQL(
                "CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, " +
                    "date_sent INTEGER, sub_id INTEGER, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0)",
            )
        }
    }

    override fun onCreate() = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        val permiso = RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.READ_SMS)
        if (permiso != PackageManager.PERMISSION_GRANTED) throw SecurityException("READ_SMS")
        return bd.query("inbox", projection, selection, selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, bd.insert("inbox", null, values))

    override fun getType(uri: Uri) = "vnd.android.cursor.dir/sms"

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        bd.update("inbox", values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) =
        bd.delete("inbox", selection, selectionArgs)

    companion object {
        /** La bandeja de la prueba en curso. */
        internal var actual = BandejaSms()
    }
}

/** Pone una bandeja de SMS vacía bajo la autoridad "sms" antes de cada prueba de Robolectric. */
class InstalarBandejaSms : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        BandejaSms.actual = BandejaSms()
        ShadowContentResolver.registerProviderInternal("sms", BandejaSms.actual)
    }
}
