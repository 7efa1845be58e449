/*
 * Runs a live camera barcode scanner with ZXingScannerView, saves each result to history and shows
 * it in ResultActivity. When the result is an http or https link and the setting allows, it also
 * opens that link in a browser. onActivityCreated calls activateScanner, which either starts the
 * camera or asks for camera permission with request code 1. It also wires the result handler and
 * the flash, camera-switch and image-pick buttons. onPause and onResume release and retake the
 * camera, and isCameraPaused keeps them from clashing with activateScanner. The settings isBeep,
 * isAutoURLOpen and isAutofocus are read from the "settings" preferences, and each defaults to
 * true.
 */
package com.dalronix.qrscanner.ui.scan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels

import com.dalronix.qrscanner.R
import com.dalronix.qrscanner.data.models.ScannedItem
import com.dalronix.qrscanner.ui.textResult.ResultActivity
import com.dalronix.qrscanner.utils.ImageScan
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.Result

import me.dm7.barcodescanner.zxing.ZXingScannerView

class ScanFragment : Fragment(R.layout.fragment_scan){
    /**
     * Scoped to the mobile_navigation graph, so destinations in that graph share one instance
     * while the graph is on the back stack.
     */
    val scanViewModel: ScanViewModel by navGraphViewModels(R.id.mobile_navigation)

    /**
     * The scanner view is never asked for its flash state, so this flag alone decides the next
     * toggle and starts off.
     */
    var isFlash: Boolean = false
    /**
     * Camera id passed to startCamera; the switch button flips it between 0 and 1, and onResume
     * reuses it.
     */
    var camId: Int = 0
    // set when onPause lets the camera go; cleared by whatever takes it again
    var isCameraPaused: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activateScanner()
        view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).setResultHandler(object : ZXingScannerView.ResultHandler{
            override fun handleResult(it: Result) {
                val sp = requireActivity().getSharedPreferences("settings", AppCompatActivity.MODE_PRIVATE)
                if(
                    sp.getBoolean("isBeep",true)
                ) {
                    // A new player is made for each scan and released in its completion listener,
                    // so players do not build up.
                    val mp: MediaPlayer = MediaPlayer.create(requireContext(), R.raw.beep_sound)
                    mp.setOnCompletionListener { it.release() }
                    mp.start()
                }

                startActivity(Intent(requireContext(), ResultActivity::class.java).putExtra("text", it.text))

                // Every result is stored with the type "URL" whatever its content; the insert runs
                // on the view model's IO coroutine.
                scanViewModel.insert(ScannedItem(it.text,"URL"))
                // Trimming stops surrounding whitespace from hiding the scheme. Plain text such as
                // "hello" has a null scheme, and the null-safe equals returns false, so no browser
                // is opened.
                val uri = Uri.parse(it.text.trim())
                if(
                    sp.getBoolean("isAutoURLOpen",true) &&
                    (uri.scheme.equals("http", true) || uri.scheme.equals("https", true))
                ) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, uri)
                    // Limits the targets to activities that can be opened from a link.
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    startActivity(browserIntent)
                }
            }
        })

        view!!.findViewById<ImageView>(R.id.imageView3).setOnClickListener {
            // Asks for the opposite of the stored state, then flips the flag to match.
            view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).setFlash(!isFlash)
            isFlash = !isFlash
        }

        (activity as AppCompatActivity?)?.supportActionBar?.setBackgroundDrawable(
            ColorDrawable(
            ContextCompat.getColor(
                            requireContext(),
                        R.color.toolbar
                    )
            )
        )

        view!!.findViewById<ImageView>(R.id.imageView4).setOnClickListener {
            // For example, camId 0 becomes 1, and the running camera is stopped before the other
            // one is opened.
            if (camId == 0) {
                camId = 1
                view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).stopCamera()
                view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).startCamera(camId)

            } else {
                camId = 0
                view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).stopCamera()
                view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).startCamera(camId)

            }
        }

        // Pick an image to scan a code from
        view!!.findViewById<ImageView>(R.id.imageView5).setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            // Uses request code 1, the same as the permission request. onActivityResult does not
            // look at the code, so it handles any result.
            startActivityForResult(Intent.createChooser(intent, "") , 1)

        }

    }

    /**
     * The camera is let go while the screen is paused, so that other apps can have it, and the
     * same camera is taken again on resume, unless a permission or picker result already took it.
     */
    override fun onPause() {
        super.onPause()
        view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).stopCamera()
        isCameraPaused = true
    }

    override fun onResume() {
        super.onResume()
        // Reopens the camera in camId, so the front or back choice survives a pause. The
        // permission check stops it from starting a camera the user has revoked.
        if (isCameraPaused && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            isCameraPaused = false
            view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).startCamera(camId)
        }
    }

    /**
     * If permission is granted, starts camera 0 with the autofocus setting. Otherwise it asks for
     * permission, and the answer arrives in onRequestPermissionsResult.
     */
    private fun activateScanner() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d("jopa","yes")
            val sp = requireActivity().getSharedPreferences("settings", AppCompatActivity.MODE_PRIVATE)
            isCameraPaused = false
            // Opens id 0 here, while onResume and the switch button open camId.
            view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).startCamera(0)
            view!!.findViewById<ZXingScannerView>(R.id.zxing_scan).setAutoFocus(sp.getBoolean("isAutofocus",true))
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                1
            )
            Log.d("jopa","no")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Runs first for every result, including a cancelled pick with null data, so the camera
        // released by onPause is taken again here.
        activateScanner()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (data != null) {
                Log.d("jopa", "activity result")
                Log.d("jopa", data.dataString!!)
                val imageScan = activity?.let { ImageScan(it) }
                BitmapFactory
                    .decodeResource(resources, R.drawable.test_qr)
                // The picked image's URI is read into an InputImage and passed to
                // ImageScan.scanBarcodes.
                imageScan?.scanBarcodes(
                    InputImage.fromFilePath(
                        requireContext(),
                        data.data!!
                    )
                )
            }
        }else{
            Log.d("jopa","err")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

        override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        Log.d("jopa","request result")
        // Only code 1, the one activateScanner uses, is handled.
        if (requestCode != 1) {
            return
        }

        Log.d("jopa","permission granted")
        // grantResults is empty when the request is interrupted, and that case shows the same
        // toast as a denial.
        if (grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Checking again before activateScanner keeps it from issuing a second permission
            // request.
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                activateScanner()
            }
        }else{
            Toast.makeText(requireContext(), "Please, give permission", Toast.LENGTH_SHORT).show()
        }
    }
}
