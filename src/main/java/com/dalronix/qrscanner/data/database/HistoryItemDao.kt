/*
 * Declares Room queries for two tables: history items and scanned items each get an observable
 * full-table read, an insert and a delete by primary key.
 */
package com.dalronix.qrscanner.data.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalronix.qrscanner.data.models.HistoryItem
import com.dalronix.qrscanner.data.models.ScannedItem

@Dao
interface HistoryItemDao {
    @Query("SELECT * FROM history_item_table")
    fun getAll(): LiveData<List<HistoryItem>>

    /**
     * An insert whose id already exists is skipped without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(historyItem: HistoryItem)

    @Delete
    suspend fun delete(historyItem: HistoryItem)

    @Query("SELECT * FROM scanned_table")
    fun getAllScannedItems(): LiveData<List<ScannedItem>>

    /**
     * Here a matching id instead overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScannedItem(scannedItem: ScannedItem)

    @Delete
    suspend fun deleteScannedItem(scannedItem: ScannedItem)
}
