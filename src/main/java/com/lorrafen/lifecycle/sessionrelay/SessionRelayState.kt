/*
 * Translates integer session state codes into the four relay states. Code 103 and any code not
 * listed both become MERGED, so every input yields a state.
 */
package com.lorrafen.lifecycle.sessionrelay

import com.lorrafen.PublicApi
import com.lorrafen.lifecycle.session.SessionState

/**
 * Relayed state of the session.
 */
@PublicApi
public enum class SessionRelayState {

    /**
     * Session started.
     */
    STARTED,

    /**
     * Merged state, used for every session state without its own relay state.
     */
    MERGED,

    /**
     * Session may stop.
     */
    MAY_STOP,

    /**
     * Session stopped.
     */
    STOPPED;

    public companion object {
        /**
         * Construct state from the session state code.
         */
        public fun fromSessionState(sessionState: Int): SessionRelayState = when (sessionState) {
            // For example, 105 or 0 falls through to the else branch and returns MERGED.
            SessionState.STARTED -> STARTED
            SessionState.MAY_STOP -> MAY_STOP
            SessionState.MERGED -> MERGED
            SessionState.STOPPED -> STOPPED
            else -> MERGED
        }
    }
}
