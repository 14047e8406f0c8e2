/*
 * Checks the identification module's Unity getters over an AnalyticsApp with shadowed SDKs and a
 * bound ad id service. Once Firebase consent is given, GetAdvertisingId, GetInstallationId,
 * GetEasyAppId and GetEuid must answer "ad-1", "fid-1", "velsavio-game" and an empty euid. The
 * four are polled together until they match. A euid set through SetEuid is then read straight
 * back.
 */
package com.lorrafen.identification.unity

import com.lorrafen.analytics.AnalyticsApp
import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowAppEventsLogger
import com.lorrafen.analytics.ShadowAppEventsLoggerCompanion
import com.lorrafen.analytics.ShadowFacebookSdk
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.analytics.awaitEquals
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import com.lorrafen.identification.bindAdIdService
import com.lorrafen.identification.unity.IdentificationPlugin.GetAdvertisingId
import com.lorrafen.identification.unity.IdentificationPlugin.GetEasyAppId
import com.lorrafen.identification.unity.IdentificationPlugin.GetEuid
import com.lorrafen.identification.unity.IdentificationPlugin.GetInstallationId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class IdentificationPluginTest {

    @Test
    fun gettersAnswerTheIdsAndAEuidSetFromUnityIsReadBack() = AnalyticsApp().use { app ->
        bindAdIdService(app.context)
        // The ad id service is bound before the app starts, so the identification started here
        // finds it.
        app.start()
        app.giveConsent(AnalyticsData.FIREBASE)
        // The installation id is the Firebase one once consent lets Firebase have it.
        awaitEquals(listOf("ad-1", "fid-1", "velsavio-game", "")) { listOf(GetAdvertisingId(), GetInstallationId(), GetEasyAppId(), GetEuid()) }
        // SetEuid takes effect at once: GetEuid answers the new value without any wait.
        IdentificationPlugin.SetEuid("euid-1")
        assertEquals("euid-1", GetEuid())
    }
}
