package com.lorrafen.consent2.agreement.ccpa

import com.lorrafen.consent2.agreement.BaseConsentState

/**
 * Ccpa Consent States with Do-Not-Sell-opt-out mapping.
 */
enum class CcpaConsentState(
    val value: Int,
    /**
     * Do not sell opt-out flag.
     */
    val doNotSellMyData: Boolean
) : BaseConsentState {
    UNKNOWN(-1, false),
    ACCEPTED(1, false),
    REJECTED(2, true);

    companion object {
        fun fromInt(value: Int?): CcpaConsentState {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
