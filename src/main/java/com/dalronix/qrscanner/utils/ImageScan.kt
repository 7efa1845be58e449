/*
 * Decodes QR codes from an InputImage with ML Kit and acts on each code found. A value with an
 * http or https scheme opens in a browser when the isAutoURLOpen setting is on, which is its
 * default; any other value is shown in a long toast. A new scanner is made on each call and closed
 * once the task completes, after either success or failure.
 */
package com.dalronix.qrscanner.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

class ImageScan(val fragmentActivity: FragmentActivity) {
    /**
     * Returns at once; the results are handled later in the listeners attached to the process
     * task.
     */
    fun scanBarcodes(image: InputImage) {
        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        val scanner = BarcodeScanning.getClient(options)
        scanner.process(image).addOnSuccessListener { barcodes ->
            Log.d("jopa", barcodes.toString())
            // An image holding several codes is handled code by code, so it can open several
            // browser windows or toasts.
            for (barcode in barcodes) {
                Log.d("jopa", barcode.displayValue.toString())
                val sp = fragmentActivity.getSharedPreferences("settings",Context.MODE_PRIVATE)
                val uri = Uri.parse(barcode.displayValue.toString().trim())
                // The scheme check ignores case, so HTTPS links open too; plain text such as hello
                // has a null scheme and falls through to the toast.
                if(sp.getBoolean("isAutoURLOpen",true) && (uri.scheme.equals("http", true) || uri.scheme.equals("https", true))){
                    val browserIntent = Intent(Intent.ACTION_VIEW, uri)
                    fragmentActivity.startActivity(browserIntent)
                }else{
                    Toast.makeText(fragmentActivity,barcode.displayValue.toString(),Toast.LENGTH_LONG).show()
                }
                val bounds = barcode.boundingBox
                val corners = barcode.cornerPoints

                val rawValue = barcode.rawValue
                val valueType = barcode.valueType
                if (rawValue != null) {
                    Log.d("jopa",rawValue)
                }
                // The !! assumes ML Kit fills the wifi or url details whenever the value type says
                // so.
                when (valueType) {
                    Barcode.TYPE_WIFI -> {
                        val ssid = barcode.wifi!!.ssid
                        val password = barcode.wifi!!.password
                        val type = barcode.wifi!!.encryptionType
                    }
                    Barcode.TYPE_URL -> {
                        val title = barcode.url!!.title
                        val url = barcode.url!!.url
                    }
                }
            }
        }
            .addOnFailureListener {
                // A failure is only logged; the user sees nothing.
                Log.d("jopa","scan error")
            }
            .addOnCompleteListener { scanner.close() }
    }

}
