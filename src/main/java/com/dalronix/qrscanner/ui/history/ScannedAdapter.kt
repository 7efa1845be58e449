/*
 * Shows the scan history in a RecyclerView and lets each row delete itself. setScannedItems swaps
 * in a whole new list and redraws every row. The delete button removes the row from the held list
 * at its adapter position, animates the removal and asks HistoryViewModel to remove the item from
 * storage.
 */
package com.dalronix.qrscanner.ui.history

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalronix.qrscanner.R
import com.dalronix.qrscanner.data.models.ScannedItem

class ScannedAdapter(val historyViewModel: HistoryViewModel): RecyclerView.Adapter<ScannedAdapter.ScannedViewHolder>() {
    /**
     * Starts empty, so getItemCount gives 0 until setScannedItems is called.
     */
    private var list: List<ScannedItem> = ArrayList()
    /**
     * Inner, so each holder can reach the adapter's list and its notify methods.
     */
    inner class ScannedViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder(inflater.inflate(R.layout.scanned_item_layout, parent, false))  {
        var title: TextView = itemView.findViewById(R.id.header)
        var type: TextView = itemView.findViewById(R.id.subheader)
        var delete: ImageView = itemView.findViewById(R.id.delete_btn)
        fun bind(scannedItem: ScannedItem) {
            title.text = scannedItem.title
            type.text = scannedItem.type
            delete.setOnClickListener {
                // a second tap before the row is gone finds no position
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                (list as MutableList<ScannedItem>).removeAt(position)
                notifyItemRemoved(position)
                // Passes the bound item rather than the position, so storage removal does not
                // depend on list order.
                historyViewModel.removeScannedItem(scannedItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScannedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ScannedViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ScannedViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * No diff is computed, so every visible row is rebound.
     */
    internal fun setScannedItems(items: List<ScannedItem>) {
        this.list = items
        notifyDataSetChanged()
    }

}
