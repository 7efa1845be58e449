/*
 * Holds the history screens' UI state and their access to the database. The two MutableLiveData
 * flags start as false and "created", while both item lists are taken once in init from a
 * repository built on the Room database's DAO. Insert and delete calls are launched on the IO
 * dispatcher inside viewModelScope, so they run off the main thread and are cancelled if still
 * running when the view model is cleared.
 */
package com.dalronix.qrscanner.ui.history

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalronix.qrscanner.data.database.HistoryItemRepository
import com.dalronix.qrscanner.data.database.HistoryItemRoomDatabase
import com.dalronix.qrscanner.data.models.HistoryItem
import com.dalronix.qrscanner.data.models.ScannedItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HistoryViewModel(application: Application) :
    AndroidViewModel(application) {
    val isHorizontal = MutableLiveData<Boolean>(false)
    val type = MutableLiveData<String>("created")

    private val repository: HistoryItemRepository

    // LiveData gives us updated items when they change.
    val allHistoryItems: LiveData<List<HistoryItem>>
    val allScanned: LiveData<List<ScannedItem>>


    init {
        val historyItemDao =
            HistoryItemRoomDatabase.getDatabase(application).historyItemDao()
        repository = HistoryItemRepository(historyItemDao)
        allHistoryItems = repository.allHistoryItems
        allScanned = repository.allScanned
    }


    /**
     * Returns the Job, so a caller can join or cancel the write; the two remove methods return
     * their launched Job the same way.
     */
    fun insert(historyItem: HistoryItem): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.insert(historyItem)
    }

    /**
     * The implementation of remove item for the history database.
     * Called when the user presses deleteBtn.
     */
    fun remove(historyItem: HistoryItem) = viewModelScope.launch(Dispatchers.IO) {
        repository.delete(historyItem)
    }

    fun removeScannedItem(scannedItem: ScannedItem) = viewModelScope.launch(Dispatchers.IO) {
        repository.deleteScannedItem(scannedItem)
    }
}
