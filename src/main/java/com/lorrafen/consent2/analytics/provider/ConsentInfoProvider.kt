/*
 * Adds the consent parameters shared by consent events to an analytics event: LAT, region and
 * the Easy, GDPR and CCPA states, attached in that order.
 */
package com.lorrafen.consent2.analytics.provider

import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.analytics.provider.CommonInfoProvider

class ConsentInfoProvider(
    latStateProvider: AnalyticsInfoProvider,
    regionStateProvider: AnalyticsInfoProvider,
    easyConsentStateProvider: AnalyticsInfoProvider,
    gdprConsentStateProvider: AnalyticsInfoProvider,
    ccpaConsentStateProvider: AnalyticsInfoProvider
) : AnalyticsInfoProvider by CommonInfoProvider(
    setOf(latStateProvider, regionStateProvider, easyConsentStateProvider, gdprConsentStateProvider, ccpaConsentStateProvider)
)
