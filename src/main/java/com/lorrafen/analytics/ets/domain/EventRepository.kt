/*
 * The event store and sender as each controller sees it: one interface per controller, joined in
 * EventRepository. Send methods return an EtsProcessResult code.
 */
package com.lorrafen.analytics.ets.domain

import io.reactivex.Observable

internal interface EventRepository :
    RegisterEventRepository,
    ImmediateSendEventRepository,
    BatchSendEventRepository,
    CleanUpOutdatedEventRepository

internal interface RegisterEventRepository {

    /**
     * @return the id of the stored event.
     */
    fun addEvent(event: EtsEvent): Long

    fun deleteAllEvents()
}

internal interface ImmediateSendEventRepository {

    @EtsProcessResult
    fun triggerImmediateSend(eventId: Long): Int

    fun convertAllImmediateEventsToGeneral()
}

internal interface BatchSendEventRepository {

    /**
     * Sends at most [batchSize] stored general events.
     */
    @EtsProcessResult
    fun triggerBatchSend(batchSize: Int): Int

    /**
     * Count of stored general events.
     */
    fun observeEventCount(): Observable<Long>
}

internal interface CleanUpOutdatedEventRepository {

    /**
     * @return the number of events stored before [timestamp] that were deleted.
     */
    fun deleteOutdatedEvents(timestamp: Long): Int
}
