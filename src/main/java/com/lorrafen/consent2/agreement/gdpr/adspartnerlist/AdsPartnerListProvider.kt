/*
 * Gives the ads partners shown for GDPR consent, split into IAB partners and bool partners, and a
 * one-shot signal that the built-in partner list has changed since the last launch.
 */
package com.lorrafen.consent2.agreement.gdpr.adspartnerlist

import io.reactivex.Maybe

internal interface AdsPartnerListProvider {

    fun getBoolPartnerList(): List<AdsBoolPartnerData>

    fun getIabPartnerList(): List<AdsIabPartnerData>

    /**
     * Succeeds once if the partner list version is newer than the stored one, else completes.
     */
    fun getPartnerListChangedMaybe(): Maybe<Unit>
}
