/*
 * Saves each type's A/B test map as JSON in encoded file storage, skipping types whose map hash
 * matches the one the store records. Encoding runs on the caller's coroutine, and each write is
 * launched on the store's IO dispatcher under the store's persistence key for that type.
 */
package com.velsavio.hubbleandroidsdk.event.response

import com.velsavio.hubbleandroidsdk.storage.EncodedFileStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class ABTestPersister(private val scope: CoroutineScope, private val abTests: Map<String, Map<String, ABTest>>, private val store: ABTestStore) {
    internal fun persist() {
        abTests.forEach { (type, tests) ->
            val newHash = tests.hashCode()
            val storedHash = store.contentHashes[type]

            if (storedHash == null || newHash != storedHash) {
                // An encoding failure yields null, so that type is skipped without error.
                runCatching {
                    Json.encodeToString(tests)
                }.getOrNull()?.let { encodedContent ->
                    scope.launch(store.dispatchers.ioDispatcher()) {
                        PersistABTestsTask(encodedContent, store, type).run()
                    }
                }
            }
        }
    }

    private class PersistABTestsTask(private val json: String, private val store: ABTestStore, private val key: String) {
        internal fun run() {
            EncodedFileStorage.writeFile(json, store.persistenceKey(key))
        }
    }
}
