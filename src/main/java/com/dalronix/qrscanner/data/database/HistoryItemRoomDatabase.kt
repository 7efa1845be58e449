/*
 * Holds one Room database for both entity tables and hands out its DAO; getDatabase creates it on
 * first use and caches it in a volatile companion field that later calls return directly.
 */
package com.dalronix.qrscanner.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalronix.qrscanner.data.models.HistoryItem
import com.dalronix.qrscanner.data.models.ScannedItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each entity listed here becomes a table in this database.
 */
@Database(entities = [HistoryItem::class, ScannedItem::class], version = 1)
abstract class HistoryItemRoomDatabase : RoomDatabase() {

    abstract fun historyItemDao(): HistoryItemDao

    companion object {
        // Singleton prevents multiple instances of database opening at the same time.
        @Volatile
        private var INSTANCE: HistoryItemRoomDatabase? = null

        fun getDatabase(context: Context): HistoryItemRoomDatabase {
            // Reading the volatile field once lets the common path return without taking the lock.
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            return synchronized(this) {
                // The application context keeps the database from holding on to an activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    HistoryItemRoomDatabase::class.java,
                    "history_item_database"
                )
                    .build()
                // Stores the instance for later callers; the synchronized block returns it as its
                // value.
                INSTANCE = instance
                instance
            }
        }
    }

    private class HistoryItemDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            // when the database opens, touch the DAO in the background
            INSTANCE?.let { database ->
                scope.launch {
                    database.historyItemDao()
                }
            }
        }
    }
}
