package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.event.response.ResponseCallbacks

/**
 * Picks the next Bulk to transmit and fires [transmit].
 *
 * Selection order:
 *  1. The last retry bulk if [QueueState.canSend] is `true` and [QueueState.retryBulks] is non-empty.
 *  2. Otherwise, the oldest Bulk in [QueueState.bulksByKey] whose userId is not the placeholder
 *     `_HUBBLE_LOCAL_PENDING_USERID_`.
 *
 * If the selected Bulk exceeds [EventQueue.batchSize], a trimmed sub-Bulk is spawned and
 * the first [EventQueue.batchSize] events are moved to it, leaving the remainder for subsequent calls.
 */
internal suspend fun EventQueue.sendNextBatch() {
    // Retries are only picked while canSend is true; after a retryable failure, fresh bulks are
    // sent instead.
    val firstToSend = if (state.canSend && state.retryBulks.isNotEmpty()) {
        state.retryBulks.last()
    } else {
        // Bulks still waiting on a real user id are never sent.
        val oldest = state.bulksByKey.entries
            .filter { it.value.key.userId != "_HUBBLE_LOCAL_PENDING_USERID_" }
            .minByOrNull { it.value.contentAge }
            ?.value

        if (oldest != null && oldest.events.isNotEmpty() && batchSize > 0) {
            if (oldest.events.size <= batchSize) {
                oldest
            } else {
                // With batchSize 50 and 120 events, the first 50 move into the spawned bulk and 70
                // stay queued.
                val spawn = Bulk(key = oldest.key)
                val subList = oldest.events.subList(0, batchSize)
                subList.forEach { spawn.addEvent(it) }
                // Clearing the subList view removes those events from the original bulk's list.
                subList.clear()
                // The remaining bulk's age is reset to its oldest remaining event, or 0 if it is
                // empty.
                oldest.contentAge = oldest.events.minOfOrNull { it.timeCreated } ?: 0L
                spawn
            }.also {
                // Only a bulk sent whole leaves the map; a trimmed one stays for later calls.
                if (it == oldest) {
                    state.bulksByKey.remove(oldest.key)
                }
            }
        } else {
            null
        }
    }

    if (firstToSend != null) {
        transmit(firstToSend, ResponseCallbacks(responseHandler = null, timeoutMillis = null))
    }
}
