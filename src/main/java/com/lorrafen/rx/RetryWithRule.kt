/*
 * Serves as a retryWhen handler: each error either ends the stream or becomes a timer whose firing
 * resubscribes the source. The delays, in seconds, are taken from retryRule.
 */
package com.lorrafen.rx

import android.annotation.SuppressLint
import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

open class RetryWithRule @JvmOverloads constructor(
    private val retryRule: IntArray = intArrayOf(3, 7, 15),
    private val shouldRetryLast: Boolean = false,
    private val stopRetryExceptionClass: KClass<out Throwable>? = null
) : Function<Flowable<Throwable>, Flowable<*>> {

    /**
     * Never reset, so one instance shared by several subscriptions spends a single retry budget.
     */
    private var retryCount = 0

    @SuppressLint("CheckResult")
    override fun apply(attempts: Flowable<Throwable>): Flowable<*> {
        return attempts.flatMap { throwable ->
            if (stopRetryExceptionClass?.isInstance(throwable) == true) {
                Flowable.error(throwable)
            } else if (retryCount < retryRule.size) {
                // With the default 3, 7, 15, failures wait 3, 7, then 15 seconds; a fourth failure
                // ends in error unless shouldRetryLast is set.
                val delay = retryRule[retryCount++]
                willScheduleRetry(delay)
                Flowable.timer(delay.toLong(), TimeUnit.SECONDS)

            } else if (shouldRetryLast) {
                // Repeats the final delay forever; retryRule must not be empty here, because
                // last() throws on an empty array.
                val delay = retryRule.last()
                willScheduleRetry(delay)
                Flowable.timer(delay.toLong(), TimeUnit.SECONDS)

            } else {
                Flowable.error(throwable)
            }
        }
    }

    open fun willScheduleRetry(seconds: Int) = Unit
}
