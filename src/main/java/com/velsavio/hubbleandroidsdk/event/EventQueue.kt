/*
 * Collects event contents into per-key bulks and sends them over HTTP on a background coroutine
 * scope. Each enqueue adds content to the bulk for its EventKey and then drains. A drain first
 * merges failed bulks back into queued bulks that share the same key. It then sends each partition
 * as a pending bulk and clears the queue. Failures go back to the failed list for a later drain.
 */
package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.coroutines.CoroutineDispatchers
import com.velsavio.hubbleandroidsdk.event.response.ResponseCallbacks
import com.velsavio.hubbleandroidsdk.http.EventSender
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class EventQueue(
    private val dispatchers: CoroutineDispatchers,
) {

    internal var job: Job? = null

    /**
     * Size limit passed to partition when a queued bulk is split for sending.
     */
    private var maxBulkSize = 20
    private val httpClient = EventSender()
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the scope and its other
     * work.
     */
    private val scope = CoroutineScope(dispatchers.io() + SupervisorJob())

    private val json = Json {
        prettyPrint = EventSerializer.DEBUG_MODE
        if (prettyPrint) {
            prettyPrintIndent = "  "
        }
        // Polymorphic serialized objects carry their type under this property name.
        classDiscriminator = "#type"
    }

    /**
     * queuedBulks wait for the next drain; pendingBulks are in flight, keyed by identifier;
     * failedBulks wait to be merged back when retryFailedBulk is true.
     */
    @Serializable
    @SerialName("com.velsavio.hubbleandroidsdk.event.Queue.QueueData")
    private data class QueueState(
        val queuedBulks: MutableMap<EventKey, Bulk> = mutableMapOf(),
        val pendingBulks: MutableMap<Identifier, Bulk> = mutableMapOf(),
        val failedBulks: MutableList<Bulk> = mutableListOf(),
        var retryFailedBulk: Boolean = true,
    )

    private var queueData = QueueState()

    fun setMaxBulkSize(value: Int) {
        this.maxBulkSize = value
    }

    /**
     * Registers the bulk as pending before sending so the response handling can find it; removing
     * it afterwards is left to the supplied callbacks.
     */
    internal fun sendBulk(bulk: Bulk, callbacks: ResponseCallbacks) {
        queueData.pendingBulks[bulk.identifier] = bulk
        httpClient.sendEvent(
            bulk.key,
            bulk,
            OnTransmitResponse(this, bulk, callbacks)
        )
    }

    /**
     * Runs off the caller's thread; every call starts a drain, so a bulk holds whatever events
     * were added before that drain runs.
     */
    internal fun enqueue(key: EventKey, content: Content) {
        scope.launch {
            var bulk = queueData.queuedBulks[key]
            if (bulk == null) {
                bulk = Bulk(key = key)
                queueData.queuedBulks[key] = bulk
            }
            bulk.addEvent(content)
            drainQueue()
        }
    }

    private fun drainQueue() {
        scope.launch {
            // To Retry failed events if configured
            if (queueData.failedBulks.size > 0 && queueData.retryFailedBulk) {
                // An explicit iterator lets remove() drop the current failed bulk mid-loop; a
                // failed bulk whose key has no queued bulk stays for a later drain.
                with(queueData.failedBulks.iterator()) {
                    forEach { item ->
                        // Found key
                        for (queuedItem in queueData.queuedBulks.values) {
                            if (queuedItem.key == item.key) {
                                queuedItem.addEvents(item)
                                remove()
                                break
                            }
                        }
                    }
                }
            }
            // Start Processing
            for ((key, bulk) in queueData.queuedBulks) {
                //Partition into bulks limited to bulk size
                bulk.partition(maxBulkSize).forEach { bulkedEvent ->
                    bulkedEvent.apply {
                        queueData.pendingBulks[identifier] = this
                        httpClient.sendEvent(
                            key,
                            this,
                            OnTransmitResponse(this@EventQueue, this, object : ResponseCallbacks {
                                // A successful send only drops the bulk from the in-flight map.
                                override fun onSuccess(bulk: Bulk) {
                                    queueData.pendingBulks.remove(bulk.identifier)
                                }

                                override fun onFailed(bulk: Bulk) {
                                    // Runs on the default dispatcher and locks the queue while
                                    // moving the bulk from pending to failed.
                                    scope.launch(dispatchers.default()) {
                                        synchronized(this@EventQueue) {
                                            queueData.pendingBulks.remove(bulk.identifier)
                                            if (queueData.retryFailedBulk)
                                                queueData.failedBulks.add(bulk)
                                        }
                                    }
                                }
                            })
                        )
                    }
                }
            }
            // Runs after every partition has been handed to the sender, so the next enqueue for a
            // key starts a fresh bulk.
            queueData.queuedBulks.clear()
        }
    }

}
