/*
 * Declares the working state that the ad preferences screen edits: vendor list data, sets of
 * selectable ids, and consent bit sets and maps for purposes, vendors, ad partners, AGAP partners
 * and analytics, along with the GDPR, ePrivacy and AGAP state infos. The suspend init receives all
 * source lists and state infos in one call, together with the setDefaultValues flag. clear and
 * isInitialized bracket that state. The setter methods change single entries, and the recalculate
 * methods derive vendor values and the pending-restart flag from the current selections.
 */
package com.lorrafen.consent2.ui.adpreferences.common

import com.lorrafen.consent2.agreement.agap.AgapConsentState
import com.lorrafen.consent2.agreement.agap.AgapConsentStateInfo
import com.lorrafen.consent2.agreement.agap.list.AgapPartner
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentStateInfo
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsBoolPartnerData
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsIabPartnerData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentStateInfo
import com.lorrafen.consent2.ui.utils.resources.ResourceProvider
import com.lorrafen.consent2.utils.EasyBitSet
import com.lorrafen.consent2.utils.MutableEasyBitSet

internal interface AdPrefsCache {
    val vendorListData: VendorListData?
    val vendorList: List<VendorData>

    /**
     * The selectable sets hold ids as plain Ints, separate from the full vendorList, so an id can
     * exist in the vendor list without being selectable.
     */
    val selectableVendorIds: Set<Int>
    val selectableLegIntVendorIds: Set<Int>
    val selectablePurposesIds: Set<Int>
    val selectableLegIntPurposesIds: Set<Int>

    /**
     * Purpose consents are exposed as mutable bit sets that callers can change in place. Vendor
     * consents are exposed only as read-only EasyBitSet, and the interface offers the setVendor
     * methods below to change them.
     */
    val purposesConsent: MutableEasyBitSet
    val legIntPurposesConsent: MutableEasyBitSet
    val vendorsConsent: EasyBitSet
    val legIntVendorsConsent: EasyBitSet

    val adsBoolPartnerList: List<AdsBoolPartnerData>
    /**
     * Keyed by String, whereas agapPartnerConsent is keyed by Int, so the two partner kinds are
     * looked up by different key types.
     */
    val adsBoolPartnersConsent: Map<String, Boolean>

    val iabToAgapPartnerMap: Map<Int, Int>
    val agapConsentState: AgapConsentState
    val agapPartnerList: List<AgapPartner>
    val agapPartnerConsent: Map<Int, Boolean>

    val analyticsList: List<AnalyticsData>
    /**
     * These sets and the analytics consent maps use AnalyticsData objects as keys, so membership
     * and lookups depend on AnalyticsData's equals and hashCode rather than on an id.
     */
    val selectableAnalytics: Set<AnalyticsData>
    val selectableLegIntAnalytics: Set<AnalyticsData>

    val analyticsConsent: Map<AnalyticsData, Boolean>
    val analyticsLegIntConsent: Map<AnalyticsData, Boolean>

    val gdprConsentState: GdprConsentState
    val gdprConsentStateInfo: GdprConsentStateInfo

    val privacyConsentState: EPrivacyConsentState
    val privacyConsentStateInfo: EPrivacyConsentStateInfo

    val agapConsentStateInfo: AgapConsentStateInfo

    /**
     * Flag that returns true if ad partners disabling analytics requires restart.
     */
    val pendingRestart: Boolean

    /**
     * Flag that returns true if TCF consent has been changed.
     */
    fun tcfConsentWasChanged(): Boolean


    /**
     * Flag that returns true if not default values has been changed from the initial state in cache.
     */
    fun selectionWasChanged(): Boolean

    /**
     * Flag that returns true if Firebase analytics was disabled.
     */
    fun firebaseWasDisabled(): Boolean

    /**
     * Reset values in cache.
     */
    fun clear()

    /**
     * Set up new values to the cache.
     */
    suspend fun init(
        resourceProvider: ResourceProvider,
        vendorListData: VendorListData,
        adsBoolPartnerList: List<AdsBoolPartnerData>,
        adsIabPartnerList: List<AdsIabPartnerData>,
        agapPartnerList: List<AgapPartner>,
        analyticsList: List<AnalyticsData>,
        gdprConsentStateInfo: GdprConsentStateInfo,
        privacyConsentStateInfo: EPrivacyConsentStateInfo,
        agapConsentInfo: AgapConsentStateInfo,
        setDefaultValues: Boolean,
    )

    fun setAgapPartnerConsent(partner: AgapPartner, value: Boolean)
    fun setVendorConsent(vendor: VendorData, value: Boolean)
    fun setLegIntVendorConsent(vendor: VendorData, value: Boolean)
    /**
     * Applies one value to a whole set of vendor ids at once, unlike setVendorConsent, which takes
     * a single VendorData.
     */
    fun setVendorsConsent(vendorIds: Set<Int>, value: Boolean)

    fun setAnalyticsConsent(analytics: AnalyticsData, value: Boolean)
    fun setAnalyticsLegIntConsent(analytics: AnalyticsData, value: Boolean)
    fun setAdsBoolPartnerConsent(adsBoolPartner: AdsBoolPartnerData, value: Boolean)

    /**
     * ignoreUserChoice defaults to false, so a plain recalculateVendorValues() call always takes
     * the non-ignoring path.
     */
    fun recalculateVendorValues(
        ignoreUserChoice: Boolean = false,
    )

    /**
     * Recalculate [pendingRestart] value based on analytics services changes.
     */
    fun recalculateAnalyticsPendingRestart(): Boolean

    /**
     * Lets callers check the cache state before reading properties that init fills.
     */
    val isInitialized: Boolean
}
