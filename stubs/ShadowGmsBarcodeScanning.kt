// Stand-in for Google Play services' QR scanner (com.google.mlkit.vision.codescanner.GmsBarcodeScanning),
// which needs Play services and a camera that the phone here lacks. A shadow (named in
// src/test/resources/robolectric.properties) gives a scanner whose startScan() reads the QR that the
// test or run side put in front of it with [ShadowGmsBarcodeScanning.mostrarQr]; with none, the scan
// fails as a phone without the scanner does. Each new test's Application starts with no QR.
package com.fenlelia.jump2bot.stubs

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GmsBarcodeScanning::class)
class ShadowGmsBarcodeScanning {

    private class Estado(val app: Application?) { var qr: String? = null }

    /** El escáner: lee el QR puesto delante, o falla si no hay ninguno. */
    private object Escaner : GmsBarcodeScanner {
        override fun startScan(): Task<Barcode> {
            val qr = estado().qr
                ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED, "sin escáner")))
            return Tasks.forResult(Barcode(CodigoQr(qr)))
        }

        override fun getOptionalFeatures(): Array<Feature> = emptyArray()
    }

    /** Un QR leído con su texto. */
    private class CodigoQr(private val texto: String) : BarcodeSource {
        override fun getFormat() = Barcode.FORMAT_QR_CODE
        override fun getValueType() = Barcode.TYPE_TEXT
        override fun getBoundingBox(): Rect? = null
        override fun getCalendarEvent(): Barcode.CalendarEvent? = null
        override fun getContactInfo(): Barcode.ContactInfo? = null
        override fun getDriverLicense(): Barcode.DriverLicense? = null
        override fun getEmail(): Barcode.Email? = null
        override fun getGeoPoint(): Barcode.GeoPoint? = null
        override fun getPhone(): Barcode.Phone? = null
        override fun getSms(): Barcode.Sms? = null
        override fun getUrl(): Barcode.UrlBookmark? = null
        override fun getWifi(): Barcode.WiFi? = null
        override fun getDisplayValue() = texto
        override fun getRawValue() = texto
        override fun getRawBytes() = texto.toByteArray()
        override fun getCornerPoints(): Array<Point>? = null
    }

    companion object {
        private var actual = Estado(null)

        private fun estado(): Estado {
            val app = RuntimeEnvironment.getApplication()
            if (actual.app !== app) actual = Estado(app)
            return actual
        }

        /** Pone [texto] delante de la cámara: el próximo escaneo lo lee (hasta la próxima prueba). */
        fun mostrarQr(texto: String) { estado().qr = texto }

        @JvmStatic
        @Implementation
        fun getClient(context: Context): GmsBarcodeScanner = Escaner

        @JvmStatic
        @Implementation
        fun getClient(context: Context, options: GmsBarcodeScannerOptions): GmsBarcodeScanner = Escaner
    }
}
