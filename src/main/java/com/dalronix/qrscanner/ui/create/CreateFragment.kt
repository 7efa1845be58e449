/*
 * When the create button is tapped, the typed text is encoded as a 512 by 512 QR bitmap and handed
 * to SaveImage. Once SaveImage reports where it saved the image, a HistoryItem holding that path,
 * the text and the current time is inserted. The list is not updated directly: new rows arrive
 * through the allHistoryItems LiveData that the observer feeds into the adapter. The view model
 * belongs to the navigation graph rather than to this fragment, so fragments that request the same
 * graph share its data.
 */
package com.dalronix.qrscanner.ui.create

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronix.qrscanner.R
import com.dalronix.qrscanner.data.models.HistoryItem
import com.dalronix.qrscanner.ui.history.HistoryAdapter
import com.dalronix.qrscanner.ui.history.HistoryViewModel
import com.dalronix.qrscanner.utils.SaveImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import java.text.DateFormat
import java.util.Date

// creates QR codes from typed text and lists the created ones
class CreateFragment : Fragment(R.layout.fragment_create) {
    /**
     * This view model lives as long as the mobile_navigation back stack entry, so leaving this tab
     * and coming back keeps the same instance.
     */
    val viewModel: HistoryViewModel by navGraphViewModels(R.id.mobile_navigation)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The row layout follows isHorizontal as it stands when this screen opens.
        val adapter = HistoryAdapter(viewModel, viewModel.isHorizontal.value!!)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not pile up duplicate observers.
        viewModel.allHistoryItems.observe(viewLifecycleOwner) { adapter.setHistoryItems(it) }

        view.findViewById<View>(R.id.create_btn).setOnClickListener {
            val text = view.findViewById<EditText>(R.id.qr_text).text.toString()
            // Empty text only shows a toast; nothing is encoded, saved or inserted.
            if (text.isEmpty()) {
                Toast.makeText(requireContext(), "Enter text", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val size = 512
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            // Index it maps to x = it % size and y = it / size, which is row-major order as
            // createBitmap expects. For example, index 513 gives x 1, y 1. Dark modules become
            // black pixels and all others white.
            val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
            val saveImage = SaveImage(text, Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888))
            saveImage.setSaveListener(object : SaveImage.SaveListener {
                // The item is inserted only from this callback, so a save that never reports back
                // leaves the history unchanged.
                override fun onSaved(savedTo: String) {
                    // The date is stored as text, formatted in the default locale at the moment
                    // the save reports back.
                    viewModel.insert(HistoryItem(savedTo, text, DateFormat.getDateTimeInstance().format(Date())))
                }
            })
            // The listener is attached before execute, so it is already in place when the save
            // finishes.
            saveImage.execute()
        }
    }
}
