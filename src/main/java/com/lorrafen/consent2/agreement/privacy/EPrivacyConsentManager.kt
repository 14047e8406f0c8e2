/*
 * Contract of the ePrivacy (analytics) consent manager: the state with the consent of each
 * analytics partner, and the actions of the consent screens.
 */
package com.lorrafen.consent2.agreement.privacy

import com.lorrafen.consent2.agreement.BaseConsentManager
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListProvider
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo

internal interface EPrivacyConsentManager : BaseConsentManager<EPrivacyConsentState> {

    val analyticsListProvider: AnalyticsListProvider

    /**
     * Stored analytics partner consent; before any is stored, the legitimate-interest defaults
     * once the terms are accepted, else everything rejected.
     */
    val analyticsListStateInfo: AnalyticsListStateInfo

    val consentStateInfo: EPrivacyConsentStateInfo

    /**
     * Stores the state with the analytics partner consent.
     */
    operator fun set(state: EPrivacyConsentState, analyticsListStateInfo: AnalyticsListStateInfo)

    fun acceptAll()

    fun clear()

    fun isConsentAccepted(analyticsData: AnalyticsData): Boolean

    suspend fun getPartnersCount(): Int
}
