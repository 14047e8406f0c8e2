/*
 * Drives privacy choices through AnalyticsApp and checks what the Adjust, Facebook and Firebase
 * shadows were last handed, then checks what the user-data deletion calls on each SDK. The steps
 * run in one order: the region answer, start, consent for every partner, a CCPA rejection, then
 * deletion. The shared calls list is cleared before each later step, so each assertion sees only
 * what that step caused.
 */
package com.lorrafen.analytics

import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class ConsentForwardingTest {

    /**
     * Picks, for each of the four kinds, only the latest recorded call, or null if there is none.
     * The list order comes from this listOf and not from when the calls arrived, so the assertion
     * checks the state each SDK was last given rather than its history.
     */
    private fun AnalyticsApp.consentCalls() =
        listOf("adjust:sharing", "facebook:options", "firebase:consent", "firebase:collection").map { calls(it).lastOrNull() }

    @Test
    fun consentReachesAdjustFacebookAndFirebaseAndAnalyticsDataIsDeleted() = AnalyticsApp().use { app ->
        // California: CCPA applies (accepted on detection), every partner may be used
        app.server.answer(2)
        app.start()
        app.giveConsent(*AnalyticsData.values())
        awaitEquals(
            listOf("adjust:sharing null {google_dma={eea=0, ad_user_data=1, ad_personalization=1}}", "facebook:options []",
                "firebase:consent [GRANTED]", "firebase:collection true")
        ) { app.consentCalls() }

        // Do not sell my data
        calls.clear()
        // Changing only the CCPA state must reach all three SDKs: calls was cleared just above, so
        // a kind the change did not touch would show up as null.
        app.consent.ccpaManager.state = CcpaConsentState.REJECTED
        awaitEquals(
            listOf("adjust:sharing false {google_dma={eea=0, ad_user_data=0, ad_personalization=0}}", "facebook:options [LDU] 0 0",
                "firebase:consent [DENIED]", "firebase:collection true")
        ) { app.consentCalls() }

        calls.clear()
        // blockingAwait finishes the deletion before the assertion, so a plain assertEquals is
        // enough; sorting makes the comparison independent of the order in which the adapters are
        // called.
        Consent.getInstance().deleteAnalyticsDataHandler.deleteUserData().blockingAwait()
        assertEquals(listOf("adjust:forget", "facebook:advertiserId false", "firebase:installation deleted", "firebase:reset"), calls.sorted())
    }
}
