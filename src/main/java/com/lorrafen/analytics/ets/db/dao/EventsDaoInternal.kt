/*
 * Room access to the events table. Batch events are the rows not marked immediate; each batch is
 * taken oldest first.
 */
package com.lorrafen.analytics.ets.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lorrafen.analytics.ets.db.entity.EventDbo

@Dao
internal interface EventsDaoInternal {

    @Insert
    fun insertEvent(event: EventDbo): Long

    @Query("SELECT * FROM events WHERE id = :id")
    fun getEvent(id: Long): EventDbo

    @Query("SELECT * FROM events WHERE immediate_event = 0 ORDER BY id LIMIT :size")
    fun getNextBatch(size: Int): List<EventDbo>

    /**
     * @return the number of rows deleted.
     */
    @Delete
    fun deleteBatch(events: List<EventDbo>): Int

    @Delete
    fun deleteImmediate(event: EventDbo): Int

    /**
     * @return the number of rows updated.
     */
    @Update
    fun updateImmediate(event: EventDbo): Int

    /**
     * @return the number of events converted.
     */
    @Query("UPDATE events SET immediate_event = 0 WHERE immediate_event = 1")
    fun convertAllImmediateEventsToGeneral(): Int

    @Query("DELETE FROM events")
    fun deleteAllEvents()

    /**
     * Deletes the events stored with a time before [timestamp].
     *
     * @return the number of events deleted.
     */
    @Query("DELETE FROM events WHERE time < :timestamp")
    fun deleteOutdatedEvents(timestamp: Long): Int

    @Query("SELECT COUNT(*) FROM events WHERE immediate_event = 0")
    fun getBatchEventCount(): Long
}
