/*
 * Runs each store operation on the Room DAO and tells the count controller how it changed the
 * number of batch (not immediate) events, so the count is observed from memory.
 */
package com.lorrafen.analytics.ets.db.dao

import com.lorrafen.analytics.ets.db.entity.EventDbo
import io.reactivex.Observable

internal class InMemCountEventsDao(
    private val dao: EventsDaoInternal,
    private val batchEventCountController: BatchEventCountController
) : EventsDao {

    override fun insertEvent(event: EventDbo): Long {
        val id = dao.insertEvent(event)
        if (!event.isImmediate) {
            batchEventCountController.onEventCountChanged(1)
        }
        return id
    }

    override fun getEvent(id: Long): EventDbo = dao.getEvent(id)

    override fun getNextBatch(size: Int): List<EventDbo> = dao.getNextBatch(size)

    override fun deleteBatch(events: List<EventDbo>) {
        batchEventCountController.onEventCountChanged(-dao.deleteBatch(events))
    }

    override fun deleteImmediate(event: EventDbo) {
        dao.deleteImmediate(event)
    }

    /**
     * An immediate event updated to a general one joins the batch events.
     */
    override fun updateImmediate(event: EventDbo) {
        if (dao.updateImmediate(event) > 0 && !event.isImmediate) {
            batchEventCountController.onEventCountChanged(1)
        }
    }

    override fun convertAllImmediateEventsToGeneral() {
        batchEventCountController.onEventCountChanged(dao.convertAllImmediateEventsToGeneral())
    }

    override fun deleteAllEvents() {
        dao.deleteAllEvents()
        batchEventCountController.reset()
    }

    /**
     * The deleted events may be of either kind, so the count is read again.
     */
    override fun deleteOutdatedEvents(timestamp: Long): Int {
        val deleted = dao.deleteOutdatedEvents(timestamp)
        batchEventCountController.sync()
        return deleted
    }

    override fun observeBatchEventsCount(): Observable<Long> = batchEventCountController.getValueObservable()
}
