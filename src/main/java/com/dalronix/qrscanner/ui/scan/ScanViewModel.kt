/*
 * Opens the Room history database, wraps its DAO in a HistoryItemRepository and writes scanned
 * items through it off the main thread. The camera and light LiveData flags start false.
 */
package com.dalronix.qrscanner.ui.scan

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalronix.qrscanner.data.database.HistoryItemRepository
import com.dalronix.qrscanner.data.database.HistoryItemRoomDatabase
import com.dalronix.qrscanner.data.models.ScannedItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ScanViewModel(application: Application) : AndroidViewModel(application) {
    val camera = MutableLiveData(false)
    val light = MutableLiveData(false)

    private val repository: HistoryItemRepository

    init {
        val historyItemDao = HistoryItemRoomDatabase.getDatabase(application).historyItemDao()
        repository = HistoryItemRepository(historyItemDao)
    }

    /**
     * Runs on Dispatchers.IO within viewModelScope, so the write is cancelled if the view model is
     * cleared first. The returned Job lets a caller wait for it or cancel it.
     */
    fun insert(scannedItem: ScannedItem): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.insertScannedItem(scannedItem)
    }

}
