/*
 * Queue access for pending_locations: append fixes, read the oldest first, and drop sent or stale
 * rows.
 */
package com.jalberen.app.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingLocationDao {
    @Insert
    suspend fun insert(location: PendingLocationEntity)

    /**
     * Equal createdAt values fall back to id, so batch order is stable between calls.
     */
    @Query("SELECT * FROM pending_locations ORDER BY createdAt ASC, id ASC LIMIT :limit")
    suspend fun getOldest(limit: Int): List<PendingLocationEntity>

    @Query("DELETE FROM pending_locations WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * cutoff is in epoch ms like createdAt; a row exactly at cutoff stays.
     */
    @Query("DELETE FROM pending_locations WHERE createdAt < :cutoff")
    suspend fun deleteStale(cutoff: Long)

    @Query("DELETE FROM pending_locations")
    suspend fun deleteAll()
}
