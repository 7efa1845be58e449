/*
 * Tests the scan tab against Robolectric's camera, permission and media player shadows. A decoded
 * code opens ResultActivity, opens a browser as well when it is a web link, beeps once, and is
 * stored. The camera opens only after CAMERA is granted and is released while paused. The flash
 * and camera switch buttons toggle the scanner, and a picked image is decoded for links or text.
 * Scanner state is read by reflection on BarcodeScannerView's private fields, so these tests
 * depend on those field names.
 */
package com.dalronix.qrscanner.ui.scan

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.dalronix.qrscanner.MainActivity
import com.dalronix.qrscanner.R
import com.dalronix.qrscanner.currentFragment
import com.dalronix.qrscanner.data.database.HistoryItemRoomDatabase
import com.dalronix.qrscanner.launchMainController
import com.dalronix.qrscanner.ui.textResult.ResultActivity
import com.dalronix.qrscanner.valueWhen
import com.dalronix.qrscanner.waitFor
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanFragmentTest {
    /**
     * This getter gives the application Robolectric created for the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * main is assigned by scanScreen, so a test can pause and resume the activity afterwards.
     */
    private lateinit var main: ActivityController<MainActivity>

    /**
     * The permission is granted before launch, so the fragment already finds it when its view
     * starts. Without it, the fragment asks for it instead, as cameraStartsOnlyWithPermission
     * shows.
     */
    private fun scanScreen(granted: Boolean): ScanFragment {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        main = launchMainController()
        return main.get().currentFragment() as ScanFragment
    }

    @Test
    fun cameraResultIsShownStoredAndLinksOpen() {
        var beeps = 0
        // The host's device: Robolectric's media player plays what it is told of.
        ShadowMediaPlayer.setMediaInfoProvider { beeps++; ShadowMediaPlayer.MediaInfo(100, 0) }
        val fragment = scanScreen(granted = true)
        val activity = shadowOf(fragment.requireActivity())
        val scanner = fragment.requireView().findViewById<ZXingScannerView>(R.id.zxing_scan)
        // what the scanner calls when a camera frame holds a code
        val handler = ZXingScannerView::class.java.getDeclaredField("mResultHandler")
            .apply { isAccessible = true }.get(scanner) as ZXingScannerView.ResultHandler

        // Handing a Result straight to the handler skips the camera entirely.
        handler.handleResult(Result("https://example.com/a", null, null, BarcodeFormat.QR_CODE))
        // the most recent first: the browser, then the result screen
        assertEquals(Uri.parse("https://example.com/a"), activity.nextStartedActivity.data)
        val result = activity.nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("https://example.com/a", result.getStringExtra("text"))

        // Plain text starts only ResultActivity. The null on the next line confirms that no
        // browser was opened.
        handler.handleResult(Result("plain words", null, null, BarcodeFormat.QR_CODE))
        assertEquals("plain words", activity.nextStartedActivity.getStringExtra("text"))
        assertNull(activity.nextStartedActivity)
        // There were two results, so two beeps.
        assertEquals(2, beeps)

        // Rows are written on Room's thread, so valueWhen waits for both. Titles are compared as a
        // set because their order is not part of the contract checked here.
        val stored = HistoryItemRoomDatabase.getDatabase(app).historyItemDao().getAllScannedItems().valueWhen { it.size == 2 }
        assertEquals(setOf("https://example.com/a", "plain words"), stored.map { it.title }.toSet())
        // The test expects the type "URL" for both stored scans, the plain text included.
        assertEquals(setOf("URL"), stored.map { it.type }.toSet())
    }

    /**
     * The fields are declared on BarcodeScannerView, the superclass, so getDeclaredField on
     * ZXingScannerView's own class would not find them.
     */
    private fun ZXingScannerView.field(name: String): Any? =
        BarcodeScannerView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun cameraStartsOnlyWithPermission() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("isAutofocus", false).commit()
        val fragment = scanScreen(granted = false)
        val scanner = fragment.requireView().findViewById<ZXingScannerView>(R.id.zxing_scan)
        val asked = shadowOf(fragment.requireActivity()).lastRequestedPermission
        // Without the grant, launching the screen must request CAMERA.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0])

        // The permission answer is delivered by calling the fragment directly with request code 1.
        fragment.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Please, give permission", ShadowToast.getTextOfLatestToast())
        // A refusal only shows the toast; no camera wrapper is created.
        assertNull(scanner.field("mCameraWrapper"))

        // The permission is also granted in the shadow, so any check the fragment makes agrees
        // with the answer passed in next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        fragment.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The camera opens after the callback returns, so the wrapper is polled until it appears.
        waitFor { scanner.field("mCameraWrapper") != null }
        // Camera id 0 is the default one opened when no switch has been made.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        assertEquals(false, scanner.field("mAutofocusState"))

        // the camera is let go while the app is in the background, and taken again on return
        main.pause()
        // Pausing releases the camera before pause() returns, while resuming opens it again later,
        // hence the wait below.
        assertNull(scanner.field("mCameraWrapper"))
        main.resume()
        waitFor { scanner.field("mCameraWrapper") != null }
    }

    @Test
    fun flashAndCameraSwitchToggle() {
        val fragment = scanScreen(granted = true)
        val view = fragment.requireView()
        val scanner = view.findViewById<ZXingScannerView>(R.id.zxing_scan)
        // Each tap on imageView3 flips the flash: the first turns it on, the second off.
        for (flash in listOf(true, false)) {
            view.findViewById<View>(R.id.imageView3).performClick()
            assertEquals(flash, scanner.field("mFlashState"))
        }
        // Each tap on imageView4 switches camera and reopens it, from 0 to 1 and back to 0.
        for (camera in listOf(1, 0)) {
            view.findViewById<View>(R.id.imageView4).performClick()
            waitFor { ShadowCamera.getLastOpenedCameraId() == camera && scanner.field("mCameraWrapper") != null }
        }
    }

    @Test
    fun pickedImageIsDecoded() {
        val fragment = scanScreen(granted = true)
        val activity = shadowOf(fragment.requireActivity())

        // Taps the pick button, which starts a chooser wrapping ACTION_GET_CONTENT. The test then
        // writes a 300 px image to the cache, a QR code of the text or plain white when text is
        // null, and returns it as an OK result to that pick request.
        fun picked(text: String?) {
            fragment.requireView().findViewById<View>(R.id.imageView5).performClick()
            val pick = activity.nextStartedActivity
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
            val size = 300
            val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
            // This is the same row-major mapping as in CreateFragment, and a null matrix leaves
            // every pixel white.
            val pixels = IntArray(size * size) { if (matrix?.get(it % size, it / size) == true) Color.BLACK else Color.WHITE }
            val file = File(app.cacheDir, "picked.png")
            file.outputStream().use { Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            activity.receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            // A condition that is always true lets waitFor run the main looper once for 10 ms, so
            // work posted back by the decoder runs.
            waitFor { true }
        }
        picked("https://example.com/picked")
        // A web link opens a view intent for that URI.
        assertEquals(Uri.parse("https://example.com/picked"), activity.nextStartedActivity.data)
        picked("just text")
        assertEquals("just text", ShadowToast.getTextOfLatestToast())
        picked("read the http guide")
        // Text that contains "http" without being a link is still shown as a toast.
        assertEquals("read the http guide", ShadowToast.getTextOfLatestToast())
        picked(null)
        // A blank image starts nothing and, as the count of two toasts shows, adds no toast
        // either.
        assertNull(activity.nextStartedActivity)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
