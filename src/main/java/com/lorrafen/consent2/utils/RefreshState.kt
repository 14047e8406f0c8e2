/*
 * Guards a single running refresh and lets callers wait for it to end. startRefresh returns true
 * only for the caller that flips the flag from false.
 */
package com.lorrafen.consent2.utils

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicBoolean

internal class RefreshState {

    private val isRefreshing: AtomicBoolean = AtomicBoolean(false)

    private val refreshFinishedSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Completes at once when idle at subscription. Otherwise it waits for the next finish signal,
     * which the subject does not replay.
     */
    val refreshFinishedCompletable: Completable
        get() = Completable.defer {
            if (isRefreshing.get()) {
                refreshFinishedSubject
                    .firstOrError()
                    .ignoreElement()
                    .ambWith(Completable.defer {
                        if (isRefreshing.get()) Completable.never() else Completable.complete()
                    })
            } else {
                Completable.complete()
            }
        }

    fun startRefresh(): Boolean {
        return isRefreshing.compareAndSet(false, true)
    }

    fun onRefreshFinished() {
        isRefreshing.set(false)
        refreshFinishedSubject.onNext(Unit)
    }
}
