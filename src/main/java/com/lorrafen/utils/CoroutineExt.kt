/*
 * Coroutine helpers that resume a continuation only while it is active, retry a failing block with
 * waits given in seconds, and poll a block until it returns an expected value.
 */
package com.lorrafen.utils

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay

fun <T> CancellableContinuation<T>.safeResume(value: T, onExceptionCalled: () -> Unit = { }) {
    // A cancelled or already completed continuation isn't resumed; onExceptionCalled runs instead.
    if (isActive) {
        resume(value)
    } else {
        onExceptionCalled()
    }
}

/**
 * @param shouldRetryLast - should retry over retryTimeouts list with the last value from list
 * @param willScheduleRetry - notification about next retry
 */
suspend fun <T> retryWhen(
    retryTimeouts: LongArray,
    shouldRetryLast: Boolean = false,
    willScheduleRetry: ((timeoutRetrySeconds: Long) -> Unit)? = null,
    block: suspend () -> T
): T {
    /**
     * thrown if retryTimeouts is empty
     */
    var error = Exception("retryWhen: retryTimeouts must not be empty")

    if (retryTimeouts.isEmpty()) {
        throw error
    }

    // Each entry is the wait in seconds after a failed try. With [1, 5], shouldRetryLast false and
    // two failures, the block runs twice with a 1 s wait between them, and the second
    // exception is thrown without a further wait.
    for ((i, timeout) in retryTimeouts.withIndex()) {
        try {
            return block()
        } catch (e: Exception) {
            error = e
            if (i == retryTimeouts.lastIndex && !shouldRetryLast) break
            willScheduleRetry?.invoke(timeout)
            delay(timeout * 1000L)
        }
    }

    // When shouldRetryLast is true, this loop ends only when block returns, retrying forever at
    // the last interval.
    while (shouldRetryLast) {
        val timeout = retryTimeouts.last()
        try {
            return block()
        } catch (e: Exception) {
            error = e
            willScheduleRetry?.invoke(timeout)
            delay(timeout * 1000L)
        }
    }

    throw error
}

/**
 * Call block until condition will be expected.
 * @param retryTimeouts - timeout between tries
 */
suspend fun <T> awaitWithRule(
    retryTimeouts: LongArray,
    expected: T,
    block: suspend () -> T
): T? {
    // The result stays null for an empty array. Otherwise the last result is returned even if it
    // never equalled expected, after a wait that follows every miss but the last.
    var result: T? = null

    (retryTimeouts.indices).forEach { i ->
        result = block()
        if (result == expected) {
            return result
        } else if (i < retryTimeouts.lastIndex) {
            delay(retryTimeouts[i] * 1000L)
        }
    }

    return result
}
