/*
 * The event store as the repository uses it: the events table plus a live count of batch events.
 */
package com.lorrafen.analytics.ets.db.dao

import com.lorrafen.analytics.ets.db.entity.EventDbo
import io.reactivex.Observable

internal interface EventsDao {

    /**
     * @return the id of the stored event.
     */
    fun insertEvent(event: EventDbo): Long

    fun getEvent(id: Long): EventDbo

    /**
     * At most [size] of the oldest events not marked immediate.
     */
    fun getNextBatch(size: Int): List<EventDbo>

    fun deleteBatch(events: List<EventDbo>)

    fun deleteImmediate(event: EventDbo)

    fun updateImmediate(event: EventDbo)

    fun convertAllImmediateEventsToGeneral()

    fun deleteAllEvents()

    /**
     * @return the number of events stored before [timestamp] that were deleted.
     */
    fun deleteOutdatedEvents(timestamp: Long): Int

    /**
     * Count of stored events not marked immediate.
     */
    fun observeBatchEventsCount(): Observable<Long>
}
