/*
 * Describes how an event is routed: which services track it, an optional Adjust token, and flags
 * for immediate sending, ML grouping and GDPR relevance. hasAdjustToken is derived from
 * adjustToken, so implementers need not supply it.
 */
package com.lorrafen.analytics.event

import com.lorrafen.extensions.isNotNullOrEmpty

interface EventInfo {

    /**
     * List of service which tracks this event.
     */
    val services: Set<String>

    /**
     * Adjust's event token.
     */
    val adjustToken: String?

    /**
     * Is set when event token is not null or empty.
     */
    val hasAdjustToken: Boolean
        get() = adjustToken.isNotNullOrEmpty()

    /**
     * Should be event tracked immediately.
     */
    val immediate: Boolean

    /**
     * ML group event.
     */
    val ml: Boolean

    /**
     * Holds information about [Event] that is related to GDPR consent.
     */
    val gdprEvent: Boolean

}
