package com.fenlelia.jump2bot.receptor.segundoplano

import android.content.Context
import android.provider.Telephony
import com.fenlelia.jump2bot.receptor.datos.ApiReceptor
import com.fenlelia.jump2bot.receptor.datos.Boveda
import com.fenlelia.jump2bot.receptor.logica.Linea
import com.fenlelia.jump2bot.receptor.logica.ResultadoLatido
import com.fenlelia.jump2bot.receptor.logica.ResultadoSubida
import com.fenlelia.jump2bot.receptor.logica.SmsRecibido
import com.fenlelia.jump2bot.receptor.logica.desvincular
import com.fenlelia.jump2bot.receptor.logica.elegirLinea
import com.fenlelia.jump2bot.receptor.ui.Telefono
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * El trabajo del receptor fuera de la pantalla: recoger de la bandeja del teléfono lo
 * que llegó sin nadie escuchando, subir las colas y mandar el latido de cada línea.
 */
object Repasador {

    /** Una sola subida a la vez, para no mandar dos veces el mismo lote. */
    private val turno = Mutex()

    /**
     * Una pasada: con READ_SMS, la bandeja del teléfono; luego la subida de los
     * pendientes y el latido de cada línea vinculada.
     */
    suspend fun repasar(context: Context) {
        val boveda = Boveda(context)
        if (Telefono.leeLaBandeja(context)) recogerBandeja(context, boveda)
        subir(context)
        for (linea in boveda.lineas().filter { it.vinculada }) {
            if (ApiReceptor().latir(linea.token) == ResultadoLatido.Desvinculado) desvincularLinea(boveda, linea)
        }
    }

    /**
     * Sube en lotes los pendientes de cada línea vinculada con su token: lo aceptado sale de
     * la cola, un lote rechazado se aparta, un fallo pasajero lo deja para la próxima pasada y
     * una línea que el servidor desvinculó queda desvinculada.
     */
    suspend fun subir(context: Context) = turno.withLock {
        val boveda = Boveda(context)
        val api = ApiReceptor()
        for (linea in boveda.lineas().filter { it.vinculada }) {
            for (lote in boveda.cola(linea.deviceId).pendientes.chunked(LOTE)) {
                when (val resultado = api.subir(linea.token, lote)) {
                    is ResultadoSubida.Aceptados -> boveda.quitarPendientes(linea.deviceId, resultado.localIds)
                    ResultadoSubida.Rechazado -> boveda.apartar(linea.deviceId, lote)
                    ResultadoSubida.Reintentar -> break
                    ResultadoSubida.Desvinculado -> {
                        desvincularLinea(boveda, linea)
                        break
                    }
                }
            }
        }
    }

    /** Encola los SMS de la bandeja llegados a una línea desde su vinculación y aún no tomados. */
    private fun recogerBandeja(context: Context, boveda: Boveda) {
        val lineas = boveda.lineas().filter { it.vinculada }
        if (lineas.isEmpty()) return
        val desde = lineas.minOf { boveda.cola(it.deviceId).desde }
        context.contentResolver.query(
            Telephony.Sms.Inbox.CONTENT_URI,
            arrayOf(
                Telephony.Sms.ADDRESS,
                Telephony.Sms.BODY,
                Telephony.Sms.DATE,
                Telephony.Sms.DATE_SENT,
                Telephony.Sms.SUBSCRIPTION_ID,
            ),
            "${Telephony.Sms.DATE} >= ?",
            arrayOf(desde.toString()),
            "${Telephony.Sms.DATE} ASC",
        )?.use { fila ->
            while (fila.moveToNext()) {
                val linea = elegirLinea(lineas, fila.getInt(4)) ?: continue
                val llegada = fila.getLong(2)
                if (llegada < boveda.cola(linea.deviceId).desde) continue
                boveda.encolar(
                    linea.deviceId,
                    smsDe(fila.getString(0).orEmpty(), fila.getString(1).orEmpty(), fila.getLong(3), llegada),
                    llegada,
                )
            }
        }
    }

    private fun desvincularLinea(boveda: Boveda, linea: Linea) {
        boveda.guardarLineas(desvincular(boveda.lineas(), linea.deviceId))
    }

    /** SMS por lote de subida. */
    private const val LOTE = 50
}

/**
 * El SMS de [de] con [texto], enviado en [enviado] y llegado en [llegada] (milisegundos de
 * época). El id local sale del remitente, el envío y el texto: el mismo SMS da el mismo id
 * llegue por el aviso del sistema o por la bandeja.
 */
internal fun smsDe(de: String, texto: String, enviado: Long, llegada: Long): SmsRecibido =
    SmsRecibido(
        localId = UUID.nameUUIDFromBytes("$de|$enviado|$texto".toByteArray()).toString(),
        from = de,
        body = texto,
        receivedAt = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
            OffsetDateTime.ofInstant(Instant.ofEpochMilli(llegada), ZoneId.systemDefault()),
        ),
    )
