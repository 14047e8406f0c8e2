/*
 * Wraps a lifecycle owner so that code reading its current state sees it as active only once the
 * original is RESUMED. Observer registration goes straight to the original lifecycle, and only the
 * reported current state is rewritten.
 */
package com.lorrafen.consent2.ui.utils.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Returns a [LifecycleOwner] whose lifecycle reports [Lifecycle.State.STARTED]
 * as [Lifecycle.State.CREATED], so it is active only while the original one is
 * [Lifecycle.State.RESUMED]. Other states are passed through unchanged.
 */
internal fun LifecycleOwner.atLeastResumed(): LifecycleOwner {
    val filteredLifecycle = object : Lifecycle() {

        // Observers are attached to the original lifecycle, so they still get its real events,
        // including ON_START; the filtering applies only to reads of currentState.
        override fun addObserver(observer: LifecycleObserver) =
            this@atLeastResumed.lifecycle.addObserver(observer)

        override fun removeObserver(observer: LifecycleObserver) =
            this@atLeastResumed.lifecycle.removeObserver(observer)

        override fun getCurrentState(): State =
            when (this@atLeastResumed.lifecycle.currentState) {
                // For example, an original STARTED is reported as CREATED, while RESUMED, CREATED
                // and DESTROYED pass through as they are.
                State.STARTED -> State.CREATED
                else -> this@atLeastResumed.lifecycle.currentState
            }
    }
    return object : LifecycleOwner {
        override fun getLifecycle(): Lifecycle = filteredLifecycle
    }
}
