package com.dalronix.qrscanner.ui.history

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.dalronix.qrscanner.R
import com.dalronix.qrscanner.data.models.HistoryItem
import com.squareup.picasso.Picasso

import java.io.File

// adapter to display list of created qrs
class HistoryAdapter(val historyViewModel: HistoryViewModel, val isHorizontal: Boolean) :
    RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    /**
     * Starts empty, so the item count is 0 until setHistoryItems is called.
     */
    var list: List<HistoryItem> = ArrayList()

    /**
     * The layout is chosen from isHorizontal when each holder is created, and isHorizontal is
     * fixed for the adapter, so every row of one adapter uses the same layout.
     */
    inner class HistoryViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                if (isHorizontal) R.layout.created_item_horizontal_layout
                else R.layout.created_item_vertical_layout, parent, false
            )
        ) {
        var image: ImageView = itemView.findViewById(R.id.image)
        var title: TextView = itemView.findViewById(R.id.header)
        var date: TextView = itemView.findViewById(R.id.subheader)
        var delete: ImageView = itemView.findViewById(R.id.delete_btn)
        var share: ImageView = itemView.findViewById(R.id.share_btn)

        fun bind(historyItem: HistoryItem) {
            // qrUri is a file path: loaded as a file here, shared below through the FileProvider.
            Picasso.get().load(File(historyItem.qrUri)).into(image)
            title.text = historyItem.title
            date.text = historyItem.date

            delete.setOnClickListener {
                // a second tap before the row is gone finds no position
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                (list as MutableList<HistoryItem>).removeAt(position)
                notifyItemRemoved(position)
                // The stored row is deleted on the IO dispatcher in the view model, so this click
                // returns before the delete finishes.
                historyViewModel.remove(historyItem)
            }

            share.setOnClickListener {
                Log.d("jopa", historyItem.qrUri)
                Log.d("jopa", Uri.parse(historyItem.qrUri).toString())
                val shareIntent = Intent(Intent.ACTION_SEND)
                // The wildcard image type with EXTRA_STREAM lets the chooser offer any app that
                // accepts an image.
                shareIntent.type = "image/*"
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(it.context,
                    "com.dalronix.qrscanner.fileprovider", File(historyItem.qrUri)))
                it.context.startActivity(Intent.createChooser(shareIntent, "Share Image"))
            }

        }
    }

    // Called when RecyclerView needs a new [ViewHolder] of the given type to represent
    // an item.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HistoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return HistoryViewHolder(inflater, parent)
    }

    // Called by RecyclerView to display the data at the specified position. This method
    // should update the contents of the [ViewHolder.itemView] to reflect the item at
    // the given position.
    override fun onBindViewHolder(
        holder: HistoryViewHolder,
        position: Int
    ) {
        holder.bind(list[position])
    }

    // Return the size of your itemsList (invoked by the layout manager)
    override fun getItemCount() = list.size

    internal fun setHistoryItems(items: List<HistoryItem>) {
        // The whole list is replaced and every row is redrawn, with no per-item diffing.
        list = items
        notifyDataSetChanged()
    }

}
