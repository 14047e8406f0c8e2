/*
 * Easy consent states, stored and synced as their int value.
 */
package com.lorrafen.consent2.agreement.easy

import com.lorrafen.consent2.agreement.BaseConsentState

/**
 * Easy (terms and privacy policy) consent states; value is the number sent in sync.
 */
enum class EasyConsentState(val value: Int) : BaseConsentState {
    UNKNOWN(-1),
    ACCEPTED(1);

    companion object {
        fun fromInt(value: Int?): EasyConsentState {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
