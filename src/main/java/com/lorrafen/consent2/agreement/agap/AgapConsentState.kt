/*
 * AGAP (Additional Google Ad Partners) consent states, stored as their int value.
 */
package com.lorrafen.consent2.agreement.agap

import com.lorrafen.consent2.agreement.BaseConsentState

enum class AgapConsentState(val value: Int) : BaseConsentState {
    UNKNOWN(-1),
    ACCEPTED(1),
    REJECTED(2),
    PARTIAL(3);

    companion object {
        fun fromInt(value: Int?): AgapConsentState {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
