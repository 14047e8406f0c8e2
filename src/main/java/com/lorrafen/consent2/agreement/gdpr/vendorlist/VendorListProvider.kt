/*
 * Declares the source of vendor list data as an Rx Single, with a change stream, synchronous
 * accessors for the cached list's version, specification and language, and a suspending vendor
 * count. File constants name the embedded asset files, the cache file and the default language
 * "en".
 */
package com.lorrafen.consent2.agreement.gdpr.vendorlist

import io.reactivex.Observable
import io.reactivex.Single

/**
 * Provides vendor list data.
 */
internal interface VendorListProvider {

    /**
     * All flags default to false and the timeout to null, so a bare call uses the plain fetching
     * path.
     */
    fun getVendorList(
        ignoreRegion: Boolean = false,
        useEmbeddedOnError: Boolean = false,
        fetchTimeout: Long? = null,
        forceCachedList: Boolean = false
    ): Single<VendorListData>

    val vendorListChangedObservable: Observable<Unit>

    fun isVendorListCached(): Boolean

    val vendorListVersion: Int

    val vendorListSpecification: Int

    val vendorListLanguage: String

    suspend fun getVendorsCount(): Int
}

private const val TAG = "[VendorList]"

private const val FILE_NAME_VENDOR_LIST_ASSETS = "embedded_vendor_list.json"
private const val FILE_NAME_VENDOR_LIST_COUNT_ASSETS = "embedded_vendor_list_count"
private const val FILE_NAME_VENDOR_LIST_CACHE = "vendor_list.json"
private const val DEFAULT_VENDOR_LIST_LANGUAGE = "en"
