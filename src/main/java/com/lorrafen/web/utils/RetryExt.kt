/*
 * Runs a request block until it succeeds, the retry rule runs out or the abort check fires, and
 * suspends for the rule's second counts between attempts.
 */
package com.lorrafen.web.utils

import com.lorrafen.web.request.RequestResult
import kotlinx.coroutines.delay

/**
 * Retry block that returned [RequestResult] until it reaches [RequestResult.Success].
 * @param retrySecondsRule Determines when to retry in case of [RequestResult.Error] and [RequestResult.Exception]. Default retry rule is &#091;3, 7, 15&#093, that is 3 retries: after 3, 7 and 15 seconds from the last retry occurred. If all retries filed, then last result will be returned. If empty, then no retries will be done in case of the fail
 * @param retryBlock is a block that will be retried in case of fail
 * @param onScheduleRetry invoked right before delay interval before retry
 * @param abortCondition returns true if need to abort the retry, that could be done, for instance, on Activity destroy
 * @return returned [RequestResult.Success] if it was Success or last [RequestResult] if all retries failed
 */
suspend inline fun <T> retryOnError(
    retrySecondsRule: IntArray = intArrayOf(3, 7, 15),
    onScheduleRetry: (result: RequestResult<T>, seconds: Int) -> Unit = { _, _ -> },
    abortCondition: () -> Boolean = { false },
    retryBlock: () -> RequestResult<T>
): RequestResult<T> {
    // This counter is also the index into retrySecondsRule, so the rule's size caps the retries:
    // the default three entries allow at most four calls.
    var retryCount = 0

    // The abort check runs before every attempt, including the first, so an abort during a delay
    // skips the pending retry.
    while (!abortCondition()) {
        val result = retryBlock()

        when (result is RequestResult.Success) {
            true -> return result
            else -> when (retrySecondsRule.size > retryCount) {
                true -> {
                    // The post-increment means the second failure reads index 1 and waits 7
                    // seconds with the default rule.
                    val seconds = retrySecondsRule[retryCount++]
                    onScheduleRetry(result, seconds)
                    delay(seconds * 1000L)
                }
                else -> return result
            }
        }
    }

    // This is reached only on abort, and any last failed result is dropped.
    return RequestResult.Exception(RetriesAbortedException())
}
