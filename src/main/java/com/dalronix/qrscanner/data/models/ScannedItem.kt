package com.dalronix.qrscanner.data.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scanned_table")
data class ScannedItem(@ColumnInfo(name = "title") var title: String,
                       @ColumnInfo(name = "type") var type: String
                       ) {

    /**
     * At 0, Room lets SQLite assign the next id, so each scan is a new row. Declared in the body,
     * so equals and copy ignore it.
     */
    @PrimaryKey(autoGenerate = true) var id: Int = 0
}
