package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.Hubble
import kotlinx.coroutines.Job

open class PendingUserIdUpdater(private val owner: EventQueue) {

    fun update(): Job {
        // Bulks queued while the user id was still pending are re-keyed to the current user id.
        owner.state.bulksByKey.filter { bulk ->
                bulk.key.userId == "_HUBBLE_LOCAL_PENDING_USERID_"
            }
            .forEach { entry ->
                owner.state.bulksByKey.remove(entry.value.key)
                // The key is removed before its userId changes and re-inserted after, because
                // mutating a map key in place would leave the entry under its old hash.
                entry.value.key.userId = Hubble.userId
                // A bulk already queued under the new key keeps its events and takes these too.
                owner.state.bulksByKey.getOrPut(entry.value.key) { entry.value }.merge(entry.value)
            }

        // Returns the job that writes the file, so the caller can wait for it before reading the
        // file back.
        return EventQueue.saveQueue(owner)
    }
}
