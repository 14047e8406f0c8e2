package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.Hubble

open class PendingUserIdUpdater(private val owner: EventQueue) {

    fun update() {
        // Bulks queued while the user id was still pending are re-keyed to the current user id.
        owner.state.bulksByKey.filter { bulk ->
                bulk.key.userId == "_HUBBLE_LOCAL_PENDING_USERID_"
            }
            .forEach { entry ->
                owner.state.bulksByKey.remove(entry.value.key)
                // The key is removed before its userId changes and re-inserted after, because
                // mutating a map key in place would leave the entry under its old hash.
                entry.value.key.userId = Hubble.userId
                owner.state.bulksByKey[entry.value.key] = entry.value
            }

        // Returns whatever saveQueue returns, which for a Unit function lets update stay a single
        // expression.
        return EventQueue.saveQueue(owner)
    }
}
