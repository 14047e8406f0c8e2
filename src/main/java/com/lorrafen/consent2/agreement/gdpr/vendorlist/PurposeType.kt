/*
 * Kinds of PurposeData, which PurposeData parcels by constant name.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import androidx.annotation.Keep

/**
 * Type of the [PurposeData].
 */
@Keep
enum class PurposeType {
    PURPOSE,
    SPECIAL_PURPOSE,
    FEATURE
}
