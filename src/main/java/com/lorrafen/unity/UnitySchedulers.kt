/*
 * Exposes an RxJava Scheduler backed by UnityDispatchers' single-thread executor, so Rx tasks
 * share the coroutines' thread.
 */
package com.lorrafen.unity

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

object UnitySchedulers {

    /**
     * Single thread scheduler
     */
    private val singleScheduler: Scheduler = Schedulers.from(UnityDispatchers.executor)

    fun single(): Scheduler = singleScheduler
}
