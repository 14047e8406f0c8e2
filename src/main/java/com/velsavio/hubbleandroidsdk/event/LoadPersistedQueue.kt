package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.storage.EncodedFileStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.serialization.serializer

/**
 * Loads the persisted queue bytes from [EncodedFileStorage], deserialises them, and merges the
 * in-memory queue content into the loaded state.
 * Then replaces the queue's [EventQueue.state] with the loaded state.
 */
internal suspend fun loadPersistedQueue(queue: EventQueue, scope: CoroutineScope) {
    // The file read runs on the IO dispatcher while this coroutine waits for the result.
    val loadResult = scope.async(queue.dispatchers.ioDispatcher()) {
        EncodedFileStorage.readFile("queueData") ?: ""
    }

    val json = queue.json

    val state = try {
        // Any read or decode failure, including an empty or missing file, starts from an empty
        // QueueState.
        json.decodeFromString(json.serializersModule.serializer<QueueState>(), loadResult.await())
    } catch (_: Throwable) {
        QueueState()
    }

    // Merge any content that arrived while the file was being read.
    for ((key, content) in queue.state.bulksByKey) {
        // Existing keys merge the in-memory content into the loaded bulk, so events queued during
        // loading are kept.
        state.bulksByKey.getOrPut(key) { content }.merge(content)
    }
    for (retryBulk in queue.state.retryBulks) {
        state.retryBulks.add(retryBulk)
    }
    for ((identifier, pendingBulk) in queue.state.pendingByIdentifier) {
        state.pendingByIdentifier.getOrPut(identifier) { pendingBulk }.merge(pendingBulk)
    }

    // The whole state is swapped at once after merging, so the in-memory state stays intact until
    // the merge is complete.
    queue.state = state
    queue.notifyStateChanged()
}
