package com.velsavio.hubbleandroidsdk.event

/**
 * Cancels and clears the timeout job for this queue if one is set.
 *
 * No-op if [EventQueue.timeoutJob] is `null`.
 */
internal fun cancelTimeoutJob(queue: EventQueue) {
    queue.timeoutJob?.let {
        it.cancel()
        // Clearing the reference lets a later call see no job and skip cancelling twice.
        queue.timeoutJob = null
    }
}
