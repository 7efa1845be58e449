/*
 * Drives the create tab end to end. Empty or overlong text stores nothing, while two valid texts
 * are stored and listed in order. Each stored image must decode back to its own title, sharing
 * must hand out a content URI to the same bytes, and a double tap on delete must remove exactly
 * one row.
 */
package com.dalronix.qrscanner.ui.create

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalronix.qrscanner.R
import com.dalronix.qrscanner.data.database.HistoryItemRoomDatabase
import com.dalronix.qrscanner.launchMain
import com.dalronix.qrscanner.open
import com.dalronix.qrscanner.valueWhen
import com.dalronix.qrscanner.waitFor
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateFragmentTest {
    @Test
    fun createdCodesAreSavedListedSharedAndDeleted() {
        val activity = launchMain()
        val view = activity.open(R.id.navigation_create).requireView()
        val recycler = view.findViewById<RecyclerView>(R.id.recycler)
        val dao = HistoryItemRoomDatabase.getDatabase(activity).historyItemDao()
        // Scrolling makes the RecyclerView bind the row. The holder appears only after layout runs
        // on the main looper, hence the wait.
        fun row(position: Int): View {
            recycler.scrollToPosition(position)
            waitFor { recycler.findViewHolderForAdapterPosition(position) != null }
            return recycler.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // The wait stops once the adapter holds the given number of rows. For the empty and
        // overlong cases that number is 0, which is already true, so the checks that follow carry
        // those cases.
        fun create(text: String, rows: Int) {
            view.findViewById<EditText>(R.id.qr_text).setText(text)
            view.findViewById<View>(R.id.create_btn).performClick()
            waitFor { recycler.adapter!!.itemCount == rows }
        }

        create("", 0)
        assertEquals("Enter text", ShadowToast.getTextOfLatestToast())
        // valueWhen { true } takes the first list the DAO emits, proving that the empty text
        // reached the database as nothing.
        assertEquals(0, dao.getAll().valueWhen { true }.size)
        // too long a name for a file: the image is not saved, so nothing is stored
        create("x".repeat(300), 0)
        create("first code", 1)
        create("https://example.com/2", 2)
        val stored = dao.getAll().valueWhen { it.size == 2 }
        // The scanner is asked for QR codes only, the format CreateFragment writes.
        val qrOnly = BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build()
        assertEquals(listOf("first code", "https://example.com/2"), stored.map { it.title })
        for ((position, item) in stored.withIndex()) {
            // qrUri holds a file path, so the image is read back straight from that file.
            val image = InputImage.fromFilePath(activity, Uri.fromFile(File(item.qrUri)))
            // The first code found in the saved image must carry exactly the item's title.
            assertEquals(item.title, BarcodeScanning.getClient(qrOnly).process(image).result[0].rawValue)
            assertEquals(item.title, row(position).findViewById<TextView>(R.id.header).text.toString())
            val shown = row(position).findViewById<ImageView>(R.id.image)
            // Row images are loaded off the main thread and posted back, so the drawable appears
            // only after a later looper pass.
            waitFor { shown.drawable != null }
        }

        row(1).findViewById<View>(R.id.share_btn).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        // The content URI must resolve, through the FileProvider set up by launchMain, to the same
        // bytes as the stored file.
        assertArrayEquals(File(stored[1].qrUri).readBytes(), activity.contentResolver.openInputStream(stream)!!.readBytes())

        // a quick second tap removes no other row
        val delete = row(0).findViewById<View>(R.id.delete_btn)
        delete.performClick()
        delete.performClick()
        // The adapter drops the row at once, while the database check below waits for the
        // asynchronous delete.
        assertEquals(1, recycler.adapter!!.itemCount)
        assertEquals(listOf("https://example.com/2"), dao.getAll().valueWhen { it.size == 1 }.map { it.title })
    }
}
