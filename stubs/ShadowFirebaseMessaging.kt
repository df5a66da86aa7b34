// Stand-in for Google Play services' push token behind com.google.firebase.messaging.FirebaseMessaging
// (Firebase Cloud Messaging), which under Robolectric has no FirebaseApp nor Play services to ask. A
// shadow (named in src/test/resources/robolectric.properties) hands out one instance whose getToken()
// answers this install's token: random, made here, the same until the next test's Application appears.
package com.fenlelia.jump2bot.stubs

import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

@Implements(FirebaseMessaging::class)
class ShadowFirebaseMessaging {

    @Implementation
    protected fun getToken(): Task<String> = Tasks.forResult(token())

    private class Estado(val app: Application?) {
        val instancia: FirebaseMessaging by lazy { Shadow.newInstanceOf(FirebaseMessaging::class.java) }
        val token = "fcm-" + UUID.randomUUID()
    }

    companion object {
        private var actual = Estado(null)

        /** El estado de esta prueba: uno nuevo cuando aparece otra Application. */
        private fun estado(): Estado {
            val app = RuntimeEnvironment.getApplication()
            if (actual.app !== app) actual = Estado(app)
            return actual
        }

        @JvmStatic
        @Implementation
        protected fun getInstance(): FirebaseMessaging = estado().instancia

        /** El token de push de esta instalación. */
        fun token(): String = estado().token
    }
}
