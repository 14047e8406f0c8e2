/*
 * Persisted fields of the GDPR consent: the state and timestamps, the stored TCF selection as bit
 * sets with the vendor list version they belong to, the consent of each ads partner, and the IAB
 * values that other SDKs read from the default preferences.
 */
package com.lorrafen.consent2.agreement.gdpr

import com.lorrafen.consent2.agreement.BaseConsentSettings
import com.lorrafen.consent2.utils.EasyBitSet
import com.lorrafen.rx.EasyRxPreference

internal interface GdprConsentSettings : BaseConsentSettings<GdprConsentState> {

    /**
     * Specification and version of the vendor list the stored selection was made on.
     */
    val selectionSpecificationVersion: EasyRxPreference<Int>
    val selectionVendorListVersion: EasyRxPreference<Int>

    val purposesConsent: EasyRxPreference<EasyBitSet>
    val legIntPurposesConsent: EasyRxPreference<EasyBitSet>
    val vendorsConsent: EasyRxPreference<EasyBitSet>
    val legIntVendorsConsent: EasyRxPreference<EasyBitSet>

    /**
     * Consent of each IAB ads partner, keyed by partner name.
     */
    val iabPartnerConsent: EasyRxPreference<Map<String, Boolean>>

    /**
     * Consent of each bool (non-IAB) ads partner, keyed by partner name.
     */
    val boolPartnerConsent: EasyRxPreference<Map<String, Boolean>>

    /**
     * IABTCF_TCString of the default preferences.
     */
    val iabTcfString: EasyRxPreference<String>

    /**
     * IABTCF_PurposeConsents of the default preferences: one 0/1 digit per purpose id.
     */
    val iabPurposeConsents: EasyRxPreference<String>

    /**
     * IABGPP_HDR_GppString of the default preferences.
     */
    val iabGppString: EasyRxPreference<String>

    /**
     * IABGPP_GppSID of the default preferences, empty if not set.
     */
    val iabGppSID: String

    /**
     * Stores the IAB values (IABTCF_*, IABGPP_* and IABUSPrivacy_String keys) into the default
     * preferences; a null value removes its key. Other keys are ignored.
     */
    fun putIabValues(values: Map<String, Any?>)

    /**
     * Removes every IABTCF_* and IABGPP_* key from the default preferences.
     */
    fun clearIabValues()
}
