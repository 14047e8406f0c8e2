/*
 * Persisted fields of the ePrivacy (analytics) consent: the state and timestamps and the consent
 * of each analytics partner for its purposes and its legitimate interest.
 */
package com.lorrafen.consent2.agreement.privacy

import com.lorrafen.consent2.agreement.BaseConsentSettings
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.rx.EasyRxPreference

internal interface EPrivacyConsentSettings : BaseConsentSettings<EPrivacyConsentState> {

    val analyticsPurposesConsent: EasyRxPreference<Map<AnalyticsData, Boolean>>

    val analyticsLegIntConsent: EasyRxPreference<Map<AnalyticsData, Boolean>>
}
