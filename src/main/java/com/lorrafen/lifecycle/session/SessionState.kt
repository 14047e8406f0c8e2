/*
 * Defines the four session state codes as Int constants, with a source-only IntDef annotation so
 * lint can check that annotated Ints hold one of these values. It also provides a helper that
 * turns a code into a readable name for logs.
 */
package com.lorrafen.lifecycle.session

import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(
    value = [
        SessionState.STARTED,
        SessionState.MAY_STOP,
        SessionState.MERGED,
        SessionState.STOPPED
    ]
)
@Suppress("EnumEntryName")
internal annotation class SessionState {
    companion object {
        /**
         * Session has started.
         */
        const val STARTED: Int = 101

        /**
         * App ran in background and will be stopped due to long inactivity
         * or, if that will not happen, started again.
         */
        const val MAY_STOP: Int = 102

        /**
         * App was stopped, now it is running again.
         * All changes in [MAY_STOP] state will be merged in [STARTED] state.
         */
        const val MERGED: Int = 103

        /**
         * App was stopped and this session considered finished.
         */
        const val STOPPED: Int = 104

        /**
         * Any Int outside the four codes, such as 0, falls into the else branch and returns the
         * placeholder text instead of failing.
         */
        fun toString(@SessionState state: Int): String {
            return when (state) {
                STARTED -> "Started"
                MAY_STOP -> "May_stop"
                MERGED -> "Merged"
                STOPPED -> "Stopped"
                else -> "Not Implemented!"
            }
        }
    }
}
