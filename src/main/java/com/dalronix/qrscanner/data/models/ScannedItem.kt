package com.dalronix.qrscanner.data.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scanned_table")
data class ScannedItem(@ColumnInfo(name = "title") var title: String,
                       @ColumnInfo(name = "type") var type: String
                       ) {

    /**
     * This id is never generated: each insert stores whatever id is set. Equals and copy ignore
     * it.
     */
    @PrimaryKey(autoGenerate = false) var id: Int = 0
}
