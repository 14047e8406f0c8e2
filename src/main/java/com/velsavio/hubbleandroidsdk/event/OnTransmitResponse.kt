package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.event.response.ResponseCallbacks
import com.velsavio.hubbleandroidsdk.http.EventDispatcher
import kotlinx.coroutines.launch

/**
 * Handles the dispatcher response coming in for [bulk].
 *
 * All queue mutations are delegated to [handleTransmitResponse] which runs on [EventQueue.scope].
 */
internal class OnTransmitResponse(
    private val queue: EventQueue,
    private val bulk: Bulk,
    private val response: ResponseCallbacks,
) : (EventDispatcher.InternalServerResponse) -> Unit {
    override fun invoke(httpResult: EventDispatcher.InternalServerResponse) {
        val key = bulk.identifier
        // The ids are captured now, before the launched coroutine runs and the bulk can change.
        val itemIds = bulk.events.map { it.name }.toSet()
        queue.scope.launch {
            handleTransmitResponse(response, queue, key, httpResult, itemIds)
        }
        // This runs right after launching, so it may fire before the response handler has updated
        // the state.
        queue.notifyStateChanged()
    }
}
