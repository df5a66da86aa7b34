package com.fenlelia.jump2bot.receptor.segundoplano

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SubscriptionManager
import com.fenlelia.jump2bot.receptor.datos.Boveda
import com.fenlelia.jump2bot.receptor.logica.SIN_SUSCRIPCION
import com.fenlelia.jump2bot.receptor.logica.elegirLinea
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Recibe cada SMS que llega al teléfono (SMS_RECEIVED), lo pone en la cola de la línea
 * vinculada de su SIM y arranca la subida. Sin línea para ese SIM, no se encola.
 */
class RecibidorSms : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        // Un SMS largo llega en varias partes: se unen en un solo texto.
        val partes = Telephony.Sms.Intents.getMessagesFromIntent(intent)?.filterNotNull().orEmpty()
        val primera = partes.firstOrNull() ?: return
        val boveda = Boveda(context)
        val suscripcion = intent.getIntExtra(SubscriptionManager.EXTRA_SUBSCRIPTION_INDEX, SIN_SUSCRIPCION)
        val linea = elegirLinea(boveda.lineas(), suscripcion) ?: return
        val ahora = System.currentTimeMillis()
        val texto = partes.joinToString("") { it.messageBody.orEmpty() }
        boveda.encolar(linea.deviceId, smsDe(primera.originatingAddress.orEmpty(), texto, primera.timestampMillis, ahora), ahora)

        val pendiente = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Repasador.subir(context.applicationContext)
            } finally {
                pendiente.finish()
            }
        }
    }
}
