// Stand-in for the phone's Google Play services as com.google.android.gms.common.GoogleApiAvailability
// reports them (under Robolectric they are missing). A shadow (named in
// src/test/resources/robolectric.properties) answers SUCCESS, or SERVICE_MISSING once a test calls
// [faltar]; each new test's Application starts with them present.
package com.fenlelia.jump2bot.stubs

import android.app.Application
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {

    @Implementation
    protected fun isGooglePlayServicesAvailable(context: Context): Int =
        if (estado().falta) ConnectionResult.SERVICE_MISSING else ConnectionResult.SUCCESS

    @Implementation
    protected fun isGooglePlayServicesAvailable(context: Context, version: Int): Int = isGooglePlayServicesAvailable(context)

    private class Estado(val app: Application?) { var falta = false }

    companion object {
        private var actual = Estado(null)

        private fun estado(): Estado {
            val app = RuntimeEnvironment.getApplication()
            if (actual.app !== app) actual = Estado(app)
            return actual
        }

        /** Este móvil no tiene Google Play services (hasta la próxima prueba). */
        fun faltar() { estado().falta = true }
    }
}
