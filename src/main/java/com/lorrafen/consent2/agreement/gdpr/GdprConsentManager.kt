/*
 * Contract of the GDPR (IAB TCF) ads consent manager: the state with its purpose, vendor and ads
 * partner selection, the per-partner consent maps, the IAB strings the consent server returns,
 * and the actions of the ads consent screens.
 */
package com.lorrafen.consent2.agreement.gdpr

import com.lorrafen.consent2.agreement.BaseConsentManager
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListProvider
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfo
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListData
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListProvider
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfo
import io.reactivex.Single

internal interface GdprConsentManager : BaseConsentManager<GdprConsentState> {

    /**
     * IAB TCF consent string, empty until the consent server returned one.
     */
    val tcfString: String

    /**
     * IAB GPP string, empty until the consent server returned one.
     */
    val gppString: String

    /**
     * IAB GPP section ids, empty until the consent server returned them.
     */
    val gppSid: String

    /**
     * Consent of each bool ads partner, keyed by network name.
     */
    val boolPartnersConsent: Map<String, Boolean>

    /**
     * Consent of each IAB ads partner, keyed by network name.
     */
    val iabPartnersConsent: Map<String, Boolean>

    val vendorListProvider: VendorListProvider

    val adsPartnerListProvider: AdsPartnerListProvider

    /**
     * Stored purpose and vendor selection, null if none is stored.
     */
    val vendorListStateInfo: VendorListStateInfo?

    /**
     * Stored bool partner consent, null if none is stored.
     */
    val adsPartnerListStateInfo: AdsPartnerListStateInfo?

    val consentStateInfo: GdprConsentStateInfo

    /**
     * Current state with its state info.
     */
    val actualConsentStateInfoSingle: Single<Pair<GdprConsentState, GdprConsentStateInfo>>

    /**
     * Stores the state with its selection. [vendorListData] is the list the selection was made on,
     * used to work out the IAB partners' consent; the vendor list state info defaults to the
     * stored one.
     */
    operator fun set(
        state: GdprConsentState,
        vendorListData: VendorListData? = null,
        vendorListStateInfo: VendorListStateInfo? = this.vendorListStateInfo,
        adsPartnerListStateInfo: AdsPartnerListStateInfo?
    )

    /**
     * Accepts every purpose, vendor and ads partner of the current vendor list.
     */
    fun acceptAll()

    /**
     * Clears the consent, its selection and the IAB values.
     */
    fun clear()

    /**
     * Marks the next state change as made by the user, so it updates the last modified time.
     */
    fun notifyConsentModifyAction()

    /**
     * Stores the IAB strings of a consent server response; errors go to [onError].
     */
    fun processConsentStrings(consentStrings: Map<String, Any?>, onError: (Throwable) -> Unit)

    suspend fun getIabPartnersCount(): Int

    suspend fun getBoolPartnersCount(): Int
}
