/*
 * Sends batches on the io scheduler and runs the trigger delays on the computation scheduler.
 */
package com.lorrafen.analytics.ets.utils

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

internal object DefaultSchedulersProvider : SchedulersProvider {

    override val sendBatchScheduler: Scheduler
        get() = Schedulers.io()

    override val delayBackgroundTriggerScheduler: Scheduler
        get() = Schedulers.computation()

    override val timerTriggerScheduler: Scheduler
        get() = Schedulers.computation()
}
