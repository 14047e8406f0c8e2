/*
 * Forwards analytics events, consent choices and data-deletion requests from the shared adapter
 * interface to Firebase Analytics. Consent changes and disable() both go through
 * updateConsentStatus, which sets the Firebase consent types, collection and the app-instance-id
 * access flag together. Outgoing events pass through trimData so that at most 25 parameters reach
 * logEvent, and revenue events are forwarded only for the daily type.
 */
package com.lorrafen.analytics.firebase

import android.content.Context
import android.os.Bundle
import com.lorrafen.analytics.AnalyticsAdapter
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfo
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.analytics.event.RevenueEvent.RevenueEventType
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.consent2.ConsentAnalytics
import com.lorrafen.identification.IdentificationApi
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.installations.FirebaseInstallations
import java.util.EnumMap
import java.util.logging.Level
import kotlinx.coroutines.tasks.await

/**
 * Largest number of parameters trimData lets through per event.
 */
private const val PARAMS_LIMIT = 25

internal class FirebaseAdapter(
    context: Context,
    private val identification: IdentificationApi
) : AnalyticsAdapter(AnalyticsService.FIREBASE, isThirdParty = true) {

    /**
     * Created on first use, so the Firebase SDK is not touched until consent, an event or disable
     * needs it.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(context) }

    override fun initializeInternal() {
        AnalyticsLog.d { "Initialize $TAG" }
        // Completes initialization at once; no setup call to Firebase is made here.
        initMaybe.onSuccess(Unit)
    }

    override fun setConsent(consent: ConsentAnalytics) {
        // A service missing from consentMap counts as not enabled.
        updateConsentStatus(
            enabled = consent.consentMap[name] == true,
            personalized = consent.isPersonalized(name)
        )
    }

    private fun updateConsentStatus(enabled: Boolean, personalized: Boolean) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(
                Level.CONFIG,
                "$TAG updating consent. enabled=$enabled, personalized=$personalized"
            )
        }
        // One flag drives all four Firebase consent types, e.g. personalized=false denies ad
        // personalization as well as analytics storage.
        val consentStatus = if (personalized) ConsentStatus.GRANTED else ConsentStatus.DENIED
        val consentMap: MutableMap<ConsentType, ConsentStatus> = EnumMap(ConsentType::class.java)
        consentMap[ConsentType.ANALYTICS_STORAGE] = consentStatus
        consentMap[ConsentType.AD_STORAGE] = consentStatus
        consentMap[ConsentType.AD_USER_DATA] = consentStatus
        consentMap[ConsentType.AD_PERSONALIZATION] = consentStatus
        firebaseAnalytics.setConsent(consentMap)
        // Collection is set separately from consent: enabled=true with personalized=false keeps
        // collecting with every consent type denied.
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)

        // Update firebase identifier availability
        identification.setFirebaseAppInstanceIdAccessible(enabled)
    }

    @Suppress("MagicNumber")
    private fun trimData(name: String, data: Bundle): Bundle {
        // Bundles of 25 or fewer entries are returned as they are, not copied.
        if (data.size() > PARAMS_LIMIT) {
            val newData = Bundle()
            var count = 0
            for (key in data.keySet()) {
                // The post-increment lets counts 0 to 24 through, so exactly 25 keys are copied in
                // keySet iteration order; with 30 params the last 5 in that order are dropped.
                if (count++ >= PARAMS_LIMIT) {
                    break
                }
                // Types without a branch, such as Int, are stored as their toString() text, and a
                // null value as a null string.
                when (val param = data[key]) {
                    is String -> newData.putString(key, param)
                    is Double -> newData.putDouble(key, param)
                    is Float -> newData.putFloat(key, param)
                    is Short -> newData.putShort(key, param)
                    is Boolean -> newData.putBoolean(key, param)
                    is Long -> newData.putLong(key, param)
                    else -> newData.putString(key, param?.toString())
                }
            }
            AnalyticsLog.i { "$TAG Event $name contains ${data.size()} params, trimming to $PARAMS_LIMIT: $newData" }
            return newData
        }
        return data
    }

    override fun disable() {
        super.disable()
        // After the base disable, this denies all consent, stops collection and revokes
        // app-instance-id access before clearing stored analytics data.
        updateConsentStatus(enabled = false, personalized = false)
        firebaseAnalytics.resetAnalyticsData()
    }

    override suspend fun deleteAnalyticsData(context: Context) {
        AnalyticsLog.d { "$TAG: deleteAnalyticsData" }
        val firebase = FirebaseAnalytics.getInstance(context)
        firebase.resetAnalyticsData()
        // Suspends until the Firebase installation is deleted; a failed deletion task surfaces as
        // an exception from await.
        FirebaseInstallations
            .getInstance()
            .delete()
            .await()
    }

    override fun sendEvent(event: Event, eventInfo: EventInfo) {
        AnalyticsLog.d { "$TAG: sendEvent" }
        val data = event.data
        firebaseAnalytics.logEvent(event.name, trimData(event.name, data))
    }

    override fun sendRevenueEvent(event: RevenueEvent, eventInfo: EventInfo) {
        AnalyticsLog.d { "$TAG: sendRevenueEvent" }
        // Revenue events of any other type are not sent to Firebase.
        if (event.type == RevenueEventType.DAILY_REVENUE) {
            // Currency and value are written after the event data is copied, so they replace any
            // same-named keys from it.
            val revenueData = Bundle().apply {
                putAll(event.data)
                putString(FirebaseAnalytics.Param.CURRENCY, event.currency)
                putDouble(FirebaseAnalytics.Param.VALUE, event.revenue)
            }
            firebaseAnalytics.logEvent(event.name, trimData(event.name, revenueData))
        }
    }
}
