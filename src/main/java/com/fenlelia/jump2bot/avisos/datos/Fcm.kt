package com.fenlelia.jump2bot.avisos.datos

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/**
 * Lo que el móvil pone para los avisos: Google Play services, el permiso de notificar y el token
 * de Firebase Cloud Messaging.
 */
object Fcm {
    /** El móvil tiene Google Play services, sin el que FCM no entrega nada. */
    fun disponible(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    /** Las notificaciones de la app están permitidas; desde Android 13 hace falta POST_NOTIFICATIONS. */
    fun permiso(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED)

    /** El token de push de este móvil, esperado hasta que Firebase lo dé. */
    suspend fun token(context: Context): String = FirebaseMessaging.getInstance().token.await()
}
