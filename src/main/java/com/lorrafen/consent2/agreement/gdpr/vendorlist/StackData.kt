package com.lorrafen.consent2.agreement.gdpr.vendorlist

import androidx.annotation.Keep

/**
 * Stack information.
 */
@Keep
data class StackData(
    val id: Int,
    val name: String,
    val description: String,
    val purposes: List<PurposeData>
)
