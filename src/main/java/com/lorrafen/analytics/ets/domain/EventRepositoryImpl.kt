/*
 * Stores ETS events through the DAO and sends them with the request manager, either one immediate
 * event or a batch of general events. A sendingEnabled flag, driven by consent observables from
 * init, gates both send paths. While the flag is false, sends return -1 without contacting the
 * request manager. Successfully sent events are deleted. An immediate event that fails is kept but
 * demoted to a general event.
 */
package com.lorrafen.analytics.ets.domain

import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.ets.db.EtsEventDatabaseMapper
import com.lorrafen.analytics.ets.db.dao.EventsDao
import com.lorrafen.analytics.ets.db.entity.EventDbo
import com.lorrafen.analytics.ets.web.RequestManager
import com.lorrafen.consent2.ConsentAnalytics
import com.lorrafen.consent2.ConsentModulesApi
import com.lorrafen.log.BaseLog

import io.reactivex.Observable

import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level

/**
 * Simple [EventRepository] implementation for SQLite db
 */
internal class EventRepositoryImpl(
    private val dao: EventsDao,
    private val mapper: EtsEventDatabaseMapper,
    private val requestManager: RequestManager,
    consentApi: ConsentModulesApi,
    private val logger: BaseLog
) : EventRepository {

    /**
     * Sending allowed state
     */
    private val sendingEnabled = AtomicBoolean(false)

    init {
        // Each boolean from this stream sets sendingEnabled to its negation, so true gives false.
        val easyPrivacyFinish = consentApi.easyPrivacyAppliesObservable

        // Only passes states where ETS consent is explicitly true and the consent flow is
        // completed; missing or false entries are filtered out.
        val analyticsFinish = consentApi.analyticsPrivacyObservable
            .filter { it.consentMap[AnalyticsService.ETS] == true && it.consentFlowCompleted }

        // Once analyticsFinish emits, takeUntil completes the stream and doOnComplete sets the
        // flag to true for good. Example: easy privacy emits true, so sending is disabled; later
        // ETS consent is granted with the flow completed, so sending is enabled. The flag also
        // becomes true if the easy-privacy stream completes by itself.
        val isSendingAllowed = easyPrivacyFinish
            .takeUntil(analyticsFinish)
            .doOnComplete {
                if (logger.isEnabled) {
                    logger.logger.log(Level.FINE, "sendingEnabled = true (final state)")
                }
                sendingEnabled.set(true)
            }

        isSendingAllowed.subscribe {
            if (logger.isEnabled) {
                logger.logger.log(Level.FINE, "sendingEnabled = ${it.not()}")
            }
            sendingEnabled.set(it.not())
        }
    }

    override fun addEvent(event: EtsEvent): Long {
        val dbo = mapper.map(event)
        return dao.insertEvent(dbo)
    }

    @EtsProcessResult
    override fun triggerImmediateSend(eventId: Long): Int {
        // Looks the event up by id and refuses events whose isImmediate flag is already false.
        val event = dao.getEvent(eventId)
        if (!event.isImmediate) {
            if (logger.isEnabled) {
                logger.logger.log(Level.SEVERE, "triggerImmediateSend: Can't send non immediate event")
            }
            // -1 equals EtsProcessResult.ERROR_UNKNOWN.
            return -1
        }
        val result =
            if (sendingEnabled.get()) requestManager.sendImmediateEvent(event)
            else {
                if (logger.isEnabled) {
                    logger.logger.log(Level.FINE, "triggerImmediateSend: sendingEnabled = false")
                }
                -1
            }
        // Any non-zero result, including -1 when sending is disabled, keeps the event but clears
        // isImmediate, leaving it as a general event.
        if (result == 0)
            dao.deleteImmediate(event)
        else
            dao.updateImmediate(event.copy(isImmediate = false))
        return result
    }

    override fun convertAllImmediateEventsToGeneral() {
        dao.convertAllImmediateEventsToGeneral()
    }

    @EtsProcessResult
    override fun triggerBatchSend(batchSize: Int): Int {
        if (!sendingEnabled.get()) {
            if (logger.isEnabled) {
                logger.logger.log(Level.FINE, "triggerBatchSend: sendingEnabled = false")
            }
            return -1
        }
        // Asks the DAO for at most batchSize events.
        val batch = dao.getNextBatch(batchSize)
        if (batch.isEmpty()) return EtsProcessResult.ERROR_NO_MORE_EVENTS
        val result = requestManager.sendEventsBatch(batch)
        if (result == 0) {
            dao.deleteBatch(batch)
        }
        // Example: with batchSize 50, a successful send of 20 events returns ERROR_NO_MORE_EVENTS
        // (5), telling the caller to stop. A successful send of 50 returns 0 because more events
        // may remain. A failed send returns the request manager's code, and the batch stays
        // stored.
        return if (result == 0 && batch.size < batchSize) EtsProcessResult.ERROR_NO_MORE_EVENTS
        else result
    }

    override fun observeEventCount(): Observable<Long> = dao.observeBatchEventsCount()

    override fun deleteAllEvents() {
        dao.deleteAllEvents()
    }

    /**
     * Returns the count reported by the DAO for events deleted as outdated relative to timestamp.
     */
    override fun deleteOutdatedEvents(timestamp: Long): Int {
        return dao.deleteOutdatedEvents(timestamp)
    }
}
