/*
 * Writes a bitmap as a PNG into a QRandBarcode folder under external storage on an AsyncTask
 * background thread. It then passes the file path to an optional listener on the UI thread. A
 * failed write only prints the stack trace and never calls the listener.
 */
package com.dalronix.qrscanner.utils

import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

class SaveImage(private val name: String, private val bitmap: Bitmap): AsyncTask<Void, Void, String?>() {

    private var saveListener: SaveListener? = null

    fun setSaveListener(saveListener: SaveListener?) {
        this.saveListener = saveListener
    }

    override fun doInBackground(vararg voids: Void?): String? {
        return saveImageFile(bitmap, name)
    }

    override fun onPostExecute(filePath: String?) {
        super.onPostExecute(filePath)

        // null when the file could not be written
        if (filePath != null) saveListener?.onSaved(filePath)
    }

    /**
     * Returns the written path, or null on any exception; use closes the stream even if compress
     * throws.
     */
    private fun saveImageFile(bitmap: Bitmap, fileName: String): String? {
        val filePath = getFilename(fileName)
        try {
            FileOutputStream(filePath).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return filePath
    }

    private fun getFilename(fileName: String): String {
        // The folder is created on first use.
        val file = File(Environment.getExternalStorageDirectory().path, "QRandBarcode")
        if (!file.exists()) {
            file.mkdirs()
        }
        // Slashes in the name would otherwise be taken as subdirectories
        return file.absolutePath + "/" + fileName.replace("/","\\") + ".png"
    }
    interface SaveListener{
        fun onSaved(savedTo: String)
    }
}
