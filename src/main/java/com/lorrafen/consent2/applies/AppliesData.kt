package com.lorrafen.consent2.applies

/**
 * Data from server to apply to Consent Library
 */
data class AppliesData(
    val region: Region,
    val gdprVendorListVersion: Int,
    val easyPostForce: Boolean,
    val easyGdprForce: Boolean
)
