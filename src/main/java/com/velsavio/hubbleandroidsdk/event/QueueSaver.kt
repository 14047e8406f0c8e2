/*
 * Encodes the queue state as JSON, replaces the state with a new QueueState, then writes the text
 * to a file on the IO dispatcher and returns that write job.
 */
package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.storage.EncodedFileStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString

open class QueueSaver(private val owner: EventQueue) {

    fun save(scope: CoroutineScope): Job {
        val serialized: String = owner.json.encodeToString(
            value = owner.state
        )
        // The state is reset only after encoding, so events added from here on go into the new
        // state.
        owner.state = QueueState()

        return scope.launch(owner.dispatchers.ioDispatcher()) {
            EncodedFileStorage.writeFile(
                content = serialized,
                filename = "queueData"
            )
        }
    }

}
