/*
 * Schedulers of the batch-send controller: where a batch is sent and where its triggers wait.
 */
package com.lorrafen.analytics.ets.utils

import io.reactivex.Scheduler

internal interface SchedulersProvider {

    val sendBatchScheduler: Scheduler

    val delayBackgroundTriggerScheduler: Scheduler

    val timerTriggerScheduler: Scheduler
}
