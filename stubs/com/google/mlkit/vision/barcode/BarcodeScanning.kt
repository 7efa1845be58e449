// Replacement for ML Kit's barcode scanning, whose detector cannot run on the JVM: it reads the
// QR codes in an image with ZXing core and answers as ML Kit does, an empty list for no code.
package com.google.mlkit.vision.barcode

import android.graphics.Point
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader

class Barcode internal constructor(
    val rawValue: String?,
    val displayValue: String?,
    val valueType: Int,
    val boundingBox: Rect?,
    val cornerPoints: Array<Point>?,
    val wifi: WiFi?,
    val url: UrlBookmark?
) {
    // encryptionType: 1 open, 2 WPA, 3 WEP
    class WiFi(val ssid: String?, val password: String?, val encryptionType: Int)
    class UrlBookmark(val title: String?, val url: String?)

    companion object {
        const val FORMAT_QR_CODE = 256
        internal const val TYPE_TEXT = 7
        const val TYPE_URL = 8
        const val TYPE_WIFI = 9
    }
}

// Only QR codes are read here, the one format that the app asks for.
class BarcodeScannerOptions private constructor() {
    class Builder {
        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) = this
        fun build() = BarcodeScannerOptions()
    }
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions) = BarcodeScanner()
}

class BarcodeScanner internal constructor() : java.io.Closeable {
    // ZXing's reader holds nothing that needs letting go
    override fun close() {}

    /**
     * Unlike ML Kit, whose process finishes its Task later on a background thread, this returns an
     * already completed Task, so callers can read its result at once.
     */
    fun process(image: InputImage): Task<List<Barcode>> {
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val results = try {
            QRCodeMultiReader().decodeMultiple(binary)
        } catch (e: NotFoundException) {
            emptyArray()
        }
        return Tasks.forResult(results.map(::toBarcode))
    }

    private fun toBarcode(result: Result): Barcode {
        val corners = result.resultPoints.map { Point(it.x.toInt(), it.y.toInt()) }.toTypedArray()
        val box = Rect(corners.minOf { it.x }, corners.minOf { it.y }, corners.maxOf { it.x }, corners.maxOf { it.y })
        // Codes that ZXing parses as something other than a link or Wi-Fi, such as an email or
        // phone number, come back as TYPE_TEXT here, while ML Kit reports those under their own
        // types.
        return when (val parsed = ResultParser.parseResult(result)) {
            is URIParsedResult -> Barcode(result.text, parsed.uri, Barcode.TYPE_URL, box, corners, null,
                Barcode.UrlBookmark(parsed.title, parsed.uri))
            is WifiParsedResult -> Barcode(result.text, parsed.displayResult, Barcode.TYPE_WIFI, box, corners,
                Barcode.WiFi(parsed.ssid, parsed.password, when (parsed.networkEncryption) {
                    "WEP" -> 3
                    "WPA" -> 2
                    else -> 1
                }), null)
            else -> Barcode(result.text, parsed.displayResult, Barcode.TYPE_TEXT, box, corners, null, null)
        }
    }
}
