/*
 * ePrivacy (analytics) consent states, stored as their int value.
 */
package com.lorrafen.consent2.agreement.privacy

import com.lorrafen.consent2.agreement.BaseConsentState

enum class EPrivacyConsentState(val value: Int) : BaseConsentState {
    UNKNOWN(-1),
    ACCEPTED(1),
    REJECTED(2),
    PARTIAL(3);

    companion object {
        fun fromInt(value: Int?): EPrivacyConsentState {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
