package com.fenlelia.jump2bot.receptor.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.telephony.SubscriptionManager

import androidx.core.content.ContextCompat

import com.fenlelia.jump2bot.receptor.logica.Sim

/** Permisos, SIMs y datos del teléfono. */
@SuppressLint("MissingPermission")
object Telefono {

    /** Permisos imprescindibles para recibir. */
    private val IMPRESCINDIBLES = arrayOf(
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.READ_PHONE_STATE,
    )
    /** Todos los permisos que se piden; READ_SMS es opcional. */
    val PERMISOS = IMPRESCINDIBLES + Manifest.permission.READ_SMS

    /**
     * READ_SMS is left out, so lacking only the inbox permission still counts as permitted.
     */
    fun tienePermisos(context: Context): Boolean =
        IMPRESCINDIBLES.all { concedido(context, it) }

    fun recibeSms(context: Context): Boolean =
        concedido(context, Manifest.permission.RECEIVE_SMS)

    /** Porcentaje de batería, o Int.MIN_VALUE si no hay BatteryManager. */
    fun capacidadBateria(context: Context): Int =
        context.getSystemService(BatteryManager::class.java)
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            ?: Int.MIN_VALUE

    fun leeLaBandeja(context: Context): Boolean =
        concedido(context, Manifest.permission.READ_SMS)

    private fun concedido(context: Context, permiso: String): Boolean =
        ContextCompat.checkSelfPermission(context, permiso) ==
            PackageManager.PERMISSION_GRANTED

    fun sims(context: Context): List<Sim> {
        // Without READ_PHONE_STATE the result is an empty list, not an error.
        if (!concedido(context, Manifest.permission.READ_PHONE_STATE)) return emptyList()
        val subs = context.getSystemService(SubscriptionManager::class.java) ?: return emptyList()
        // A null subscription list or a SecurityException both give an empty list.
        return try {
            (subs.activeSubscriptionInfoList ?: emptyList()).map {
                // A null displayName becomes an empty nombre.
                Sim(
                    subscriptionId = it.subscriptionId,
                    slot = it.simSlotIndex,
                    nombre = it.displayName?.toString().orEmpty(),
                )
            }
        } catch (_: SecurityException) {
            emptyList()
        }
    }

    /** Si la app está exenta de la optimización de batería. */
    fun bateriaSinRestricciones(context: Context): Boolean {
        // Without a PowerManager the app counts as restricted.
        val pm = context.getSystemService(PowerManager::class.java) ?: return false
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * An empty manufacturer and model give " ", which trims to empty and becomes "Android".
     */
    fun modelo(): String =
        "${Build.MANUFACTURER} ${Build.MODEL}".trim().take(80).ifEmpty { "Android" }

    /** Versión de la app (máx. 32 caracteres), o "?" si no se conoce. */
    fun versionApp(context: Context): String {
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (_: PackageManager.NameNotFoundException) {
            null
        }
        // A null or empty versionName gives "?"; a 40-character name keeps its first 32.
        return version?.take(32).orEmpty().ifEmpty { "?" }
    }
}
