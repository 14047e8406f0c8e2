/*
 * Throttles a LiveData into a MediatorLiveData. The first change is emitted at once and starts a
 * coroutine in the given scope. Changes that arrive while that coroutine is pending are dropped.
 * When the coroutine finishes, it emits the source's latest value if that value differs. The
 * shared currentJob variable is the only state that marks an open throttle window.
 */
package com.lorrafen.consent2.ui.utils.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Passes a change through at once, then ignores further changes for [delayMs]
 * and afterwards delivers the latest value if it differs.
 */
internal fun <T> LiveData<T>.slowDownUpdates(
    delayMs: Long,
    coroutineScope: CoroutineScope
): MediatorLiveData<T> {
    return MediatorLiveData<T>().also { mediator ->
        var currentJob: Job? = null

        mediator.addSource(this) {
            // A non-null job means a window is open. The change is dropped here, but it is still
            // picked up later, because the coroutine reads the source's latest value when it ends.
            if (currentJob != null) {
                return@addSource
            }

            mediator.value = value
            currentJob = coroutineScope.launch {
                delay(delayMs)
                if (mediator.value != value) {
                    mediator.value = value
                }
                // Clearing the job reopens the gate. For example, with delayMs of 500 and changes
                // at 0, 100 and 300 ms, values are emitted at 0 ms and again at 500 ms.
                currentJob = null
            }
        }

    }
}
