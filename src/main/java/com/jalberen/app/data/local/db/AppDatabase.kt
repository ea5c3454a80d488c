/*
 * Room database with a single table, the queue of unsent location fixes.
 */
package com.jalberen.app.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [PendingLocationEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun pendingLocationDao(): PendingLocationDao
}
