/*
 * GDPR (TCF ads) consent states, stored and synced as their int value.
 */
package com.lorrafen.consent2.agreement.gdpr

import com.lorrafen.consent2.agreement.BaseConsentState

/**
 * GDPR consent states: all accepted, all rejected, or a partial selection.
 */
enum class GdprConsentState(val value: Int) : BaseConsentState {
    UNKNOWN(-1),
    ACCEPTED(1),
    REJECTED(2),
    PARTIAL(3);

    companion object {
        fun fromInt(value: Int?): GdprConsentState {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
