/*
 * Routes session-id reads and writes, unique-id generation and the background time limit through
 * swappable function fields that default to Hubble's globals.
 */
package com.velsavio.hubbleandroidsdk.businesslayer

import com.velsavio.hubbleandroidsdk.Hubble

class HandlerDelegate {
    companion object {
        /**
         * Shared instance, so replacing one of its lambdas changes behaviour for every holder.
         */
        @JvmField
        val instance = HandlerDelegate()
    }

    /**
     * A var so code in this module can swap the lambda for another source.
     */
    internal var setSessionId: ((String) -> Unit) = { newSessionId ->
        Hubble.sessionId = newSessionId
    }

    internal var getSessionId: (() -> String) = {
        Hubble.sessionId
    }

    internal var getUniqueId: (() -> String) = {
        Hubble.generateUniqueIdentifier()
    }

    internal var getBackgroundSessionTimeLimitMillis: (() -> Long) = {
        Hubble.backgroundSessionTimeLimitMillis
    }
}
