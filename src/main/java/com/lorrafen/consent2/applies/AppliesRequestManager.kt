/*
 * Declares the request headers and default flags shared with the implementation, a lenient
 * string-to-int helper, and the single call that loads applies data for one session.
 */
package com.lorrafen.consent2.applies

import io.reactivex.Single

internal const val HEADER_MODULE_VER = "X-Easy-Module-Ver"
internal const val HEADER_MODULE_TYPE = "X-Easy-Module-Type"
internal const val HEADER_EASY_APP_ID = "X-Easy-Eaid"
internal const val HEADER_REGION = "X-Easy-Applies"
internal const val HEADER_GDPR_VENDOR_LIST_VERSION = "X-Easy-Vendor-List-Version"
internal const val HEADER_X_EASY_IABGPP_GPPSID = "X-Easy-IABGPP-GppSID"
internal const val HEADER_X_EASY_GDPR_FORCE = "X-Easy-GDPR-Force"
internal const val HEADER_X_EASY_SESSION = "X-Easy-Session"
internal const val HEADER_X_EASY_POST_FORCE = "X-Easy-Post-Force"
internal const val HEADER_X_EASY_TCF_DATE = "X-Easy-TCF-Date"
internal const val DEFAULT_GDPR_FORCE = false
internal const val DEFAULT_POST_FORCE = false

/**
 * A null receiver or text that fails to parse yields the default, so "7" gives 7 while "abc" or
 * null gives defaultValue.
 */
fun String?.toIntOrDefault(defaultValue: Int): Int = runCatching {
    this?.toInt() ?: defaultValue
}.getOrDefault(defaultValue)

internal interface AppliesRequestManager {

    // The result is a Single, so callers get one AppliesData or one error per subscription.
    fun loadApplies(
        easyAppId: String,
        sessionNum: Int,
        gppSid: String,
        lastConsentUpdateDate: Long
    ): Single<AppliesData>

}
