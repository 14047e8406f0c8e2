/*
 * Adds the Adjust consent state to each event as personalized_ads (1 or 0) and, while the user
 * consents to Adjust, Adjust's session counters under Adjust's own param names. Nothing is added
 * before the first consent state arrives.
 */
package com.lorrafen.analytics.ets.utils

import com.adjust.sdk.ActivityStateProvider
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.ets.domain.EtsEvent
import com.lorrafen.consent2.ConsentAnalytics
import com.lorrafen.consent2.ConsentModulesApi

internal class AdjustEventParamsAppenderImpl(
    consentApi: ConsentModulesApi,
    private val adjustActivityState: ActivityStateProvider
) : EventParamsProcessor {

    @Volatile
    private var consent: ConsentAnalytics? = null

    init {
        consentApi.analyticsPrivacyObservable.subscribe { consent = it }
    }

    override fun modifyEvent(event: EtsEvent) {
        val consent = consent ?: return
        event.params.putInt("personalized_ads", if (consent.isPersonalized(AnalyticsService.ADJUST)) 1 else 0)
        if (consent.consentMap[AnalyticsService.ADJUST] == true) {
            val state = adjustActivityState.getState()
            event.params.apply {
                putInt("session_count", state.sessionCount)
                putInt("subsession_count", state.subSessionCount)
                putLong("time_spent", state.timeSpentSeconds)
                putLong("last_interval", state.lastInterval)
                putLong("session_length", state.sessionLength)
                putString("android_uuid", state.uuid)
            }
        }
    }
}
