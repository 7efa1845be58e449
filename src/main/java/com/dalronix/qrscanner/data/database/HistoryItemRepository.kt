package com.dalronix.qrscanner.data.database

import androidx.lifecycle.LiveData
import com.dalronix.qrscanner.data.models.HistoryItem
import com.dalronix.qrscanner.data.models.ScannedItem

// Declares the DAO as a private property in the constructor. Pass in the DAO
// instead of the whole database as you only need access to the DAO.

class HistoryItemRepository(private val historyItemDao: HistoryItemDao) {

    // Room executes all queries on a separate thread
    // Observed LiveData will notify the observer when the data has changed.

    // HistoryItems
    val allHistoryItems: LiveData<List<HistoryItem>> = historyItemDao.getAll()
    /**
     * This suspends and must be called from a coroutine. Room runs the write off the main thread.
     */
    suspend fun insert(historyItem: HistoryItem) {
        historyItemDao.insert(historyItem)
    }
    suspend fun delete(historyItem: HistoryItem) {
        historyItemDao.delete(historyItem)
    }

    // ScannedItems
    val allScanned: LiveData<List<ScannedItem>> = historyItemDao.getAllScannedItems()
    /**
     * The DAO uses REPLACE, but ids are generated, so each scan is added as a new row.
     */
    suspend fun insertScannedItem(scannedItem: ScannedItem) {
        historyItemDao.insertScannedItem(scannedItem)
    }
    suspend fun deleteScannedItem(scannedItem: ScannedItem) {
        historyItemDao.deleteScannedItem(scannedItem)
    }
}
