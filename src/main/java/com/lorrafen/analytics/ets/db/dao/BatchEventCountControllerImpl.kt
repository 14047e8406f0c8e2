/*
 * Keeps a live count of batch events in a BehaviorSubject, seeded with 0 and then replaced by a
 * database count read asynchronously at construction. Callers adjust it by deltas, and any delta
 * that would push it below zero triggers a full re-read from the DAO instead. All mutators are
 * synchronized, so a read-modify-write never interleaves with a sync or reset.
 */
package com.lorrafen.analytics.ets.db.dao

import com.lorrafen.analytics.ets.log.EtsTrackerLog
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.logging.Level

/**
 * Default implementation of [BatchEventCountController].
 */
internal class BatchEventCountControllerImpl constructor(
    private val dao: EventsDaoInternal,
    initialSyncScheduler: Scheduler = Schedulers.io()
) : BatchEventCountController {

    private val valueSubject = BehaviorSubject.createDefault(0L)

    /**
     * Runs on initialSyncScheduler so construction does not block on the query; until it finishes,
     * subscribers see 0.
     */
    init {
        Completable.fromAction { sync() }
            .subscribeOn(initialSyncScheduler)
            .subscribe()
    }

    override fun getValueObservable(): Observable<Long> = valueSubject

    @Synchronized
    override fun onEventCountChanged(diff: Int) {
        val oldBatchCount = valueSubject.value!!
        val newBatchCount = oldBatchCount + diff

        if (newBatchCount >= 0) {
            if (EtsTrackerLog.isEnabled) {
                EtsTrackerLog.logger.log(
                    Level.FINE,
                    "[BatchCount] onEventCountChanged, diff: $diff, new value: $newBatchCount"
                )
            }
            valueSubject.onNext(newBatchCount)
        } else {
            if (EtsTrackerLog.isEnabled) {
                EtsTrackerLog.logger.log(
                    Level.WARNING,
                    "[BatchCount] onEventCountChanged, new value is negative, force sync requested"
                )
            }
            // Example: a value of 3 with diff -5 gives -2, so the stored count is replaced by the
            // DAO's count rather than clamped to zero.
            sync()
        }
    }

    @Synchronized
    override fun sync() {
        val newBatchCount = dao.getBatchEventCount()
        valueSubject.onNext(newBatchCount)
        if (EtsTrackerLog.isEnabled) {
            EtsTrackerLog.logger.log(Level.FINE, "[BatchCount] sync, new value: $newBatchCount")
        }
    }

    @Synchronized
    override fun reset() {
        val newBatchCount = 0L
        valueSubject.onNext(newBatchCount)
        if (EtsTrackerLog.isEnabled) {
            EtsTrackerLog.logger.log(Level.FINE, "[BatchCount] reset")
        }
    }
}
