/*
 * Collects event contents into per-key bulks and sends them over HTTP on a background coroutine
 * scope. Each enqueue adds content to the bulk for its EventKey and starts the send job, which
 * sends one bulk at a time (see sendNextBatch); failed bulks are retried (see
 * handleTransmitResponse). The queue is written to storage when the app goes to the background
 * and read back when it returns or Hubble is set up.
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

/**
 * bulksByKey wait to be sent; pendingByIdentifier are in flight, keyed by identifier; retryBulks
 * wait to be sent again, which happens while canSend is true.
 */
@Serializable
@SerialName("com.velsavio.hubbleandroidsdk.event.Queue.QueueData")
internal data class QueueState(
    val bulksByKey: MutableMap<EventKey, Bulk> = mutableMapOf(),
    val pendingByIdentifier: MutableMap<Identifier, Bulk> = mutableMapOf(),
    val retryBulks: MutableList<Bulk> = mutableListOf(),
    var canSend: Boolean = true,
)

class EventQueue(
    internal val dispatchers: CoroutineDispatchers,
) {

    internal var sendJob: Job? = null
    internal var timeoutJob: Job? = null

    /**
     * Most events sent in one bulk.
     */
    internal var batchSize = 20
    private val httpClient = EventSender()
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the scope and its other
     * work. The state is only touched from work on this scope.
     */
    internal val scope = CoroutineScope(dispatchers.ioDispatcher() + SupervisorJob())

    internal val json = Json {
        // The bulks are keyed by EventKey and Identifier objects.
        JsonConfigurator(this)
        prettyPrint = EventSerializer.DEBUG_MODE
        if (prettyPrint) {
            prettyPrintIndent = "  "
        }
        // Polymorphic serialized objects carry their type under this property name.
        classDiscriminator = "#type"
    }

    internal var state = QueueState()

    fun setQueueLimit(value: Int) {
        this.batchSize = value
    }

    /**
     * Registers the bulk as pending before sending so the response handling can find it; removing
     * it afterwards is left to the response handling.
     */
    internal fun transmit(bulk: Bulk, callbacks: ResponseCallbacks) {
        state.pendingByIdentifier[bulk.identifier] = bulk
        httpClient.sendEvent(
            bulk.key,
            bulk,
            OnTransmitResponse(this, bulk, callbacks)
        )
    }

    /**
     * Runs off the caller's thread; the event joins the bulk of its key, which the send job sends
     * later.
     */
    internal fun enqueue(key: EventKey, content: Content) {
        scope.launch {
            synchronized(this@EventQueue) {
                var bulk = state.bulksByKey[key]
                if (bulk == null) {
                    bulk = Bulk(key = key)
                    state.bulksByKey[key] = bulk
                }
                bulk.addEvent(content)
            }
            notifyStateChanged()
        }
    }

    internal fun notifyStateChanged() = JobStarter(this).start()

    internal fun clearJob() {
        sendJob?.cancel()
        sendJob = null
    }

    internal fun loadPersistedQueue() {
        scope.launch { loadPersistedQueue(this@EventQueue, this) }
    }

    internal fun saveQueue() {
        scope.launch { saveQueue(this@EventQueue) }
    }

    /**
     * The bulks queued under the pending user id are keyed to the user id now set, written out and,
     * once written, read back, so that they are sent.
     */
    internal fun updatePendingUserId() {
        scope.launch {
            PendingUserIdUpdater(this@EventQueue).update().join()
            loadPersistedQueue(this@EventQueue, this)
        }
    }

    internal fun reset() {
        clearJob()
        state = QueueState()
    }

    companion object {
        /**
         * Writes the queue out and empties it, from work already running on its scope; the job
         * returned ends once the file is written.
         */
        internal fun saveQueue(owner: EventQueue) = QueueSaver(owner).save(owner.scope)
    }
}
