/*
 * Shows the stored scanned items in a list and lets the user switch that list between vertical and
 * horizontal from the options menu. The view model is scoped to the mobile_navigation graph, so
 * its data and orientation flag are shared with the other destinations in that graph. On activity
 * creation the recycler gets a ScannedAdapter and a vertical LinearLayoutManager, then observers
 * drive it: scanned items are pushed into the adapter, and the orientation flag rewrites the
 * layout manager's orientation. The menu action only flips the flag, and the observer does the
 * relayout.
 */
package com.dalronix.qrscanner.ui.history

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalronix.qrscanner.R
import com.dalronix.qrscanner.data.models.HistoryItem
import com.dalronix.qrscanner.data.models.ScannedItem

class HistoryFragment : Fragment(R.layout.history_fragment) {
    val viewModel: HistoryViewModel by navGraphViewModels(R.id.mobile_navigation)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without this, onCreateOptionsMenu is never called and the orientation toggle never shows
        // up.
        setHasOptionsMenu(true)

        activity?.setTheme(R.style.AppTheme)

        val historyItemsObserver = Observer<List<HistoryItem>> {
            if (it != null) {
                val recyclerView: RecyclerView = view!!.findViewById(R.id.recycler)
                (recyclerView.adapter as HistoryAdapter).setHistoryItems(it)
            }
        }

        val scannedItemsObserver = Observer<List<ScannedItem>> {
            if (it != null) {
                val recyclerView: RecyclerView = view!!.findViewById(R.id.recycler)
                (recyclerView.adapter as ScannedAdapter).setScannedItems(it)
            }
        }

        viewModel.allHistoryItems.removeObserver(historyItemsObserver)

        val recyclerView: RecyclerView = view!!.findViewById(R.id.recycler)
        // The scanned-items observer casts the adapter back to ScannedAdapter, so this adapter
        // type and that cast must change together.
        recyclerView.adapter = ScannedAdapter(viewModel)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        viewModel.allScanned.observe(viewLifecycleOwner, scannedItemsObserver)
        // LiveData hands over its current value on the first observe, so with the seeded false the
        // list starts vertical and is set again after every toggle.
        viewModel.isHorizontal.observe(viewLifecycleOwner) {
            (recyclerView.layoutManager as LinearLayoutManager).orientation =
                if (it) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.history_orientation_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.change_orientation -> {
                // The !! relies on isHorizontal always holding a value; the view model seeds it
                // with false, so the first tap turns it true.
                viewModel.isHorizontal.value = !viewModel.isHorizontal.value!!
                return true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
