/*
 * Int codes for activity states, grouped by hundreds: 1xx for created through resumed, 2xx for
 * paused through destroyed, and 3xx for blocked and unblocked. A lookup turns a code into a
 * readable name.
 */
package com.lorrafen.lifecycle.activity

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * SOURCE retention makes this only a compile-time marker on Int values, with nothing kept at
 * runtime.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class ActivityState {
    companion object {
        const val UNBLOCKED = 301
        const val BLOCKED = 300
        const val CREATED = 100
        const val STARTED = 101
        const val RESUMED = 102

        const val PAUSED = 200

        const val STOPPED = 201
        const val DESTROYED = 202

        /**
         * @return [String] representation of activity state.
         */
        fun toString(state: Int) = when (state) {
            // Any code not listed here maps to "NotImplemented" instead of throwing.
            UNBLOCKED -> "Unblocked"
            BLOCKED -> "Blocked"
            CREATED -> "Created"
            STARTED -> "Started"
            RESUMED -> "Resumed"
            PAUSED -> "Paused"
            STOPPED -> "Stopped"
            DESTROYED -> "Destroyed"
            else -> "NotImplemented"
        }
    }
}
