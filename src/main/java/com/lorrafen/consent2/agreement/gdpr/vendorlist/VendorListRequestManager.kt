/*
 * Declares the network loader for the vendor list, which yields a pair of resolved language code
 * and raw response body; the constants name the request and response headers.
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import io.reactivex.Single

internal interface VendorListRequestManager {
    fun load(
        acceptLanguage: String,
        vendorListVersion: Int
    ): Single<Pair<String, String>>
}

private const val HEADER_LANGUAGE_CODE = "X-Easy-Consent-Language"
private const val HEADER_ACCEPT_LANGUAGE = "Accept-Language"
private const val HEADER_MODULE_VER = "X-Easy-Module-Ver"
private const val HEADER_MODULE_TYPE = "X-Easy-Module-Type"
