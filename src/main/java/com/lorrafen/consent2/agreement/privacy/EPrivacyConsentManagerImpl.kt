/*
 * ePrivacy consent manager. It applies in the EU; a region change and an Easy consent change are
 * announced as a state change, because both change what the manager reports.
 */
package com.lorrafen.consent2.agreement.privacy

import com.lorrafen.consent2.agreement.BaseConsentManagerImpl
import com.lorrafen.consent2.agreement.easy.EasyConsentManager
import com.lorrafen.consent2.agreement.easy.EasyConsentState
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListProvider
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfoHelper
import com.lorrafen.consent2.applies.AppliesProvider
import com.lorrafen.consent2.applies.Region
import com.lorrafen.utils.CalendarProvider
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

/**
 * Partner consent is kept in privacyConsentSettings, which also goes to the base class with
 * calendarProvider. The state and the two partner maps therefore live in one settings object.
 */
internal class EPrivacyConsentManagerImpl(
    private val privacyConsentSettings: EPrivacyConsentSettings,
    calendarProvider: CalendarProvider,
    private val appliesProvider: AppliesProvider,
    private val easyManager: EasyConsentManager,
    override val analyticsListProvider: AnalyticsListProvider,
    private val analyticsListStateInfoHelper: AnalyticsListStateInfoHelper
) : EPrivacyConsentManager, BaseConsentManagerImpl<EPrivacyConsentState>(privacyConsentSettings, calendarProvider) {

    /**
     * Only Region.EU makes the manager apply; every other region gives false.
     */
    override val applies: Boolean
        get() = appliesProvider.region == Region.EU

    /**
     * The branch order sets precedence: a stored purposes map wins over the Easy state. After set
     * or acceptAll, the Easy state no longer changes what is reported until clear deletes the
     * maps. Only the purposes preference is checked with isSet; the legitimate-interest map is
     * read beside it, and set and clear write or delete both maps together.
     */
    override val analyticsListStateInfo: AnalyticsListStateInfo
        get() = when {
            privacyConsentSettings.analyticsPurposesConsent.isSet() -> AnalyticsListStateInfo(
                purposesConsent = privacyConsentSettings.analyticsPurposesConsent.get(),
                legIntConsent = privacyConsentSettings.analyticsLegIntConsent.get()
            )
            // With no map stored, an Easy state of ACCEPTED gives easyAcceptedState, and any other
            // Easy state gives rejectAllState.
            easyManager.state == EasyConsentState.ACCEPTED -> AnalyticsListStateInfo.easyAcceptedState
            else -> AnalyticsListStateInfo.rejectAllState
        }

    /**
     * Built anew on each read from analyticsListStateInfo, so it follows the latest stored maps or
     * defaults.
     */
    override val consentStateInfo: EPrivacyConsentStateInfo
        get() = EPrivacyConsentStateInfo(analyticsListStateInfo)

    init {
        // skip(1) ignores the first region emission, so only later region emissions and every Easy
        // state change call onStateChanged. An Easy change matters because it can switch
        // analyticsListStateInfo between its two default branches.
        Observable.merge(
            appliesProvider.regionObservable.skip(1),
            easyManager.stateChangedObservable
        ).subscribeBy { onStateChanged() }
    }

    override fun set(state: EPrivacyConsentState, analyticsListStateInfo: AnalyticsListStateInfo) {
        // Both maps are written before the state is assigned, so anything reacting to the new
        // state already reads the new partner consent.
        privacyConsentSettings.analyticsPurposesConsent.set(analyticsListStateInfo.purposesConsent)
        privacyConsentSettings.analyticsLegIntConsent.set(analyticsListStateInfo.legIntConsent)
        this.state = state
    }

    /**
     * The helper builds consent for every partner of the full analytics list, stored with the
     * state ACCEPTED.
     */
    override fun acceptAll() {
        set(
            EPrivacyConsentState.ACCEPTED,
            analyticsListStateInfoHelper.createAcceptAllInfo(analyticsListProvider.getAnalyticsList())
        )
    }

    /**
     * With both maps deleted, analyticsListStateInfo falls back to the Easy-based defaults, and
     * the state returns to UNKNOWN.
     */
    override fun clear() {
        privacyConsentSettings.analyticsPurposesConsent.delete()
        privacyConsentSettings.analyticsLegIntConsent.delete()
        state = EPrivacyConsentState.UNKNOWN
    }

    /**
     * A partner with no entry in the analyticsConsent map counts as not accepted.
     */
    override fun isConsentAccepted(analyticsData: AnalyticsData): Boolean =
        analyticsListStateInfo.analyticsConsent[analyticsData] ?: false

    /**
     * Counts every partner in the list, accepted or not.
     */
    override suspend fun getPartnersCount(): Int = analyticsListProvider.getAnalyticsList().size
}
