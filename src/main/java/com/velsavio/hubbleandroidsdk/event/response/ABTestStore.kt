/*
 * Persists A/B test maps per type to encoded file storage and reads them back, both under
 * persistenceKey, so a map saved for a type is loaded by the same type string.
 */
package com.velsavio.hubbleandroidsdk.event.response

import com.velsavio.hubbleandroidsdk.coroutines.CoroutineDispatchers
import com.velsavio.hubbleandroidsdk.coroutines.DefaultCoroutineDispatchers
import com.velsavio.hubbleandroidsdk.storage.EncodedFileStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.decodeFromString

internal class ABTestStore(internal val dispatchers: CoroutineDispatchers) {
    /**
     * Last recorded hash per type, checked by the persister before writing.
     */
    internal val contentHashes: MutableMap<String, Int> = mutableMapOf()
    private val scope = CoroutineScope(dispatchers.scopeContext())

    internal constructor() : this(DefaultCoroutineDispatchers())

    /**
     * The persister launches its writes as children of this coroutine, so joining the returned Job
     * also waits for the file writes.
     */
    internal fun syncProperties(propertiesMap: MutableMap<String, MutableMap<String, ABTest>>): Job {
        return scope.launch {
            ABTestPersister(this, propertiesMap, this@ABTestStore).persist()
        }
    }

    internal suspend fun loadABTests(type: String): Map<String, ABTest>? {
        val jsonIn = withContext(dispatchers.ioDispatcher()) {
            EncodedFileStorage.readFile(persistenceKey(type))
        }

        // If decoding throws, for example on malformed JSON, null is returned instead.
        return runCatching {
            Json.decodeFromString<MutableMap<String, ABTest>>(jsonIn)
        }.getOrNull()
    }

    // Storage key under which the content of the given type is persisted.
    internal fun persistenceKey(type: String): String = "HUBBLE_CONTENT_PERSISTENCE_$type"
}
