/*
 * Wraps one event in a new Bulk for its key and transmits it at once with the caller's callbacks.
 */
package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.event.response.ResponseCallbacks

internal suspend fun enqueueAndSend(
    queue: EventQueue,
    key: EventKey,
    response: ResponseCallbacks,
    eventContent: Content,
) {
    val bulk = Bulk(key = key)
    bulk.addEvent(eventContent)
    queue.transmit(bulk, response)
}
