/*
 * Builds the analytics info providers for the consent module. Each wraps one source (the
 * LatProvider, the AppliesProvider, or one of the consent managers) and exposes it as an
 * AnalyticsInfoProvider. All are created eagerly when the component is constructed, in declaration
 * order. The aggregate ConsentInfoProvider is built last, so it receives the instances already
 * stored in these fields rather than new ones.
 */
package com.lorrafen.consent2.di

import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.lorrafen.consent2.agreement.agap.AgapConsentManager
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentManager
import com.lorrafen.consent2.agreement.easy.EasyConsentManager
import com.lorrafen.consent2.agreement.gdpr.GdprConsentManager
import com.lorrafen.consent2.analytics.provider.AgapConsentStateProvider
import com.lorrafen.consent2.analytics.provider.CcpaConsentStateProvider
import com.lorrafen.consent2.analytics.provider.ConsentInfoProvider
import com.lorrafen.consent2.analytics.provider.EasyConsentStateProvider
import com.lorrafen.consent2.analytics.provider.GdprConsentStateProvider
import com.lorrafen.consent2.analytics.provider.LatStateProvider
import com.lorrafen.consent2.analytics.provider.RegionStateProvider
import com.lorrafen.consent2.analytics.provider.RegionStateSourceProvider
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.lat.LatProvider

internal class AnalyticsComponent(
        latProvider: LatProvider,
        appliesProvider: AppliesProvider,
        easyManager: EasyConsentManager,
        gdprManager: GdprConsentManager,
        ccpaManager: CcpaConsentManager,
        agapManager: AgapConsentManager
) {

    val latStateProvider: AnalyticsInfoProvider = LatStateProvider(latProvider)
    val regionStateProvider: AnalyticsInfoProvider = RegionStateProvider(appliesProvider)
    /**
     * Built from the same appliesProvider as regionStateProvider, so both read one source.
     */
    val regionSourceProvider: AnalyticsInfoProvider = RegionStateSourceProvider(appliesProvider)
    val easyConsentStateProvider: AnalyticsInfoProvider = EasyConsentStateProvider(easyManager)
    val gdprConsentStateProvider: AnalyticsInfoProvider = GdprConsentStateProvider(gdprManager)
    val ccpaConsentStateProvider: AnalyticsInfoProvider = CcpaConsentStateProvider(ccpaManager)
    val agapConsentStateProvider: AnalyticsInfoProvider = AgapConsentStateProvider(agapManager)
    /**
     * Receives only five of the providers. regionSourceProvider and agapConsentStateProvider are
     * not passed in, so callers that need them read those fields directly.
     */
    val consentInfoProvider = ConsentInfoProvider(
            latStateProvider = latStateProvider,
            regionStateProvider = regionStateProvider,
            easyConsentStateProvider = easyConsentStateProvider,
            gdprConsentStateProvider = gdprConsentStateProvider,
            ccpaConsentStateProvider = ccpaConsentStateProvider
    )

}
