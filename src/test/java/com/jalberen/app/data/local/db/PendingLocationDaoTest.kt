/*
 * Inserts three rows out of createdAt order and checks each DAO query on an in-memory Room
 * database. getOldest must return the earliest createdAt first within its limit. deleteByIds and
 * deleteStale must remove rows, and deleteAll must empty the table.
 */
package com.jalberen.app.data.local.db

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The offline queue's queries on a real Room database. */
@RunWith(RobolectricTestRunner::class)
class PendingLocationDaoTest {
    private fun point(lat: Double, createdAt: Long) = PendingLocationEntity(
        sessionId = "s1", latitude = lat, longitude = 18.4, altitude = null, speed = 3f,
        accuracy = 5f, bearing = null, recordedAt = "2026-01-01T00:00:00Z", createdAt = createdAt
    )

    @Test
    fun oldestFirstDeleteByIdsAndStaleCutoff() = runBlocking {
        // The test thread is Robolectric's main thread, so Room has to allow queries on it.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.pendingLocationDao()
        dao.insert(point(3.0, 3_000))
        dao.insert(point(1.0, 1_000))
        dao.insert(point(2.0, 2_000))

        val oldest = dao.getOldest(2)
        assertEquals(listOf(1.0, 2.0), oldest.map { it.latitude })

        dao.deleteByIds(listOf(oldest[0].id))
        // With a cutoff of 2,500, the row at 2,000 goes and the one at 3,000 stays; the row at
        // 1,000 was already deleted by id.
        dao.deleteStale(2_500)
        assertEquals(listOf(3.0), dao.getOldest(50).map { it.latitude })

        dao.deleteAll()
        assertEquals(0, dao.getOldest(50).size)
        db.close()
    }
}
