/*
 * Maps one saved history entry to a row of three text columns.
 */
package com.dalronix.qrscanner.data.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history_item_table")
data class HistoryItem(@ColumnInfo(name = "qrUri") var qrUri:String,
                       @ColumnInfo(name = "title") var title: String,
                       @ColumnInfo(name = "date") var date: String) {

    /**
     * At 0, SQLite assigns the key on insert; equals ignores it.
     */
    @PrimaryKey(autoGenerate = true) var id: Int = 0
}
