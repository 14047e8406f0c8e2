/*
 * Routes server content to listeners registered by key, and holds per-type A/B test maps that are
 * persisted through its own ABTestStore. dispatchContent looks up each payload key in subscribers
 * and passes that key's list to every subscriber through deliver. Keys with no subscribers are
 * ignored.
 */
package com.velsavio.hubbleandroidsdk.event.response

import com.velsavio.hubbleandroidsdk.coroutines.CoroutineDispatchers
import com.velsavio.hubbleandroidsdk.event.Identifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ServerContentRouter(private val dispatchers: CoroutineDispatchers) {
    data class Subscriber(val listener: IServerContentListener, val type: String, val identifier: Identifier)

    internal var propertiesByKey: MutableMap<String, MutableMap<String, ABTest>> = mutableMapOf()

    internal var latestProperties: MutableMap<String, MutableList<ServerContent>> = mutableMapOf()
    internal val subscribers = mutableMapOf<String, MutableSet<Subscriber>>()
    internal val pendingUpdates = mutableMapOf<Identifier, Subscriber>()
    internal val abTestStore = ABTestStore()
    internal val scope = CoroutineScope(dispatchers.scopeContext())

    /**
     * The store launches on its own scope. The returned Job lets a caller such as PropertyLoadTask
     * wait until the writes finish before reading.
     */
    internal fun syncProperties(): Job {
        return abTestStore.syncProperties(propertiesByKey)
    }

    internal fun dispatchContent(payload: Map<String, List<ServerContent>>) {
        payload.forEach { (key, value) ->
            subscribers[key]?.forEach { subscriber ->
                deliver(subscriber.listener, value)
            }
        }
    }

    // Each listener receives its own copies of the content.
    internal fun deliver(listener: IServerContentListener, content: Collection<ServerContent>) {
        listener.onContentUpdate(content.map { it.clone() })
    }
}
