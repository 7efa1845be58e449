/*
 * Tests the history tab. Scans inserted through ScanFragment's view model must be listed in
 * insertion order, and deleting a row must remove it from the adapter and from the database. The
 * orientation menu item must flip the list's layout manager between horizontal and vertical.
 */
package com.dalronix.qrscanner.ui.history

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronix.qrscanner.R
import com.dalronix.qrscanner.currentFragment
import com.dalronix.qrscanner.data.database.HistoryItemRoomDatabase
import com.dalronix.qrscanner.data.models.ScannedItem
import com.dalronix.qrscanner.launchMain
import com.dalronix.qrscanner.open
import com.dalronix.qrscanner.ui.scan.ScanFragment
import com.dalronix.qrscanner.valueWhen
import com.dalronix.qrscanner.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {
    @Test
    fun scansAreListedAndDeletedForGood() {
        val activity = launchMain()
        // The scan tab is the start destination, so the current fragment is the ScanFragment, and
        // its view model writes to the same database the history tab reads.
        val scanViewModel = (activity.currentFragment() as ScanFragment).scanViewModel
        // join waits for each insert to finish before the next one starts and before the tab
        // opens, which fixes the expected order as first, then second.
        runBlocking {
            scanViewModel.insert(ScannedItem("first", "URL")).join()
            scanViewModel.insert(ScannedItem("second", "URL")).join()
        }
        val recycler = activity.open(R.id.navigation_history).requireView().findViewById<RecyclerView>(R.id.recycler)
        fun row(position: Int): View = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        fun header(position: Int) = row(position).findViewById<TextView>(R.id.header).text.toString()
        // findViewHolderForAdapterPosition returns null for a row that is not laid out yet, so the
        // wait also covers the second row being bound.
        waitFor { recycler.adapter!!.itemCount == 2 && recycler.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("first", "second"), listOf(header(0), header(1)))
        assertEquals("URL", row(0).findViewById<TextView>(R.id.subheader).text.toString())

        // a quick second tap removes no other row
        val delete = row(0).findViewById<View>(R.id.delete_btn)
        delete.performClick()
        delete.performClick()
        // The adapter count drops as soon as the row is tapped, before Room has finished deleting
        // it.
        assertEquals(1, recycler.adapter!!.itemCount)
        // Room deletes on its own thread, and valueWhen waits until the scanned items' LiveData
        // shows a single entry.
        val left = HistoryItemRoomDatabase.getDatabase(activity).historyItemDao().getAllScannedItems().valueWhen { it.size == 1 }
        assertEquals("second", left[0].title)
        // Once the database's new list reaches the adapter, the one row left must still be
        // "second".
        waitFor { recycler.adapter!!.itemCount == 1 && header(0) == "second" }
    }

    @Test
    fun orientationItemFlipsTheList() {
        val activity = launchMain()
        val recycler = activity.open(R.id.navigation_history).requireView().findViewById<RecyclerView>(R.id.recycler)
        // The list starts vertical, so the first click must make it horizontal and the second must
        // make it vertical again.
        for (orientation in listOf(RecyclerView.HORIZONTAL, RecyclerView.VERTICAL)) {
            shadowOf(activity).clickMenuItem(R.id.change_orientation)
            // The recycler fetched before the clicks is checked, so the orientation must change on
            // the existing view's layout manager.
            assertEquals(orientation, (recycler.layoutManager as LinearLayoutManager).orientation)
        }
    }
}
