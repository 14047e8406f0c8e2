/*
 * Drives the consent module's Unity plugin over an AnalyticsApp whose SDKs are Robolectric
 * shadows. Consent given on the native side must reach Unity as an EConsent message and through
 * HasConsent. Support and data-deletion requests must be forwarded as Unity messages, and each
 * Show method must open its screen. Events sent with consent parameters must carry the consent
 * states. The screen helper captures the activity that each Show call starts, reads its fragment
 * and toolbar title, and destroys the activity before the next call.
 */
package com.lorrafen.consent2.unity

import com.google.android.material.appbar.MaterialToolbar
import com.lorrafen.analytics.AnalyticsApp
import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowAppEventsLogger
import com.lorrafen.analytics.ShadowAppEventsLoggerCompanion
import com.lorrafen.analytics.ShadowFacebookSdk
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.analytics.calls
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.R
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.await
import com.lorrafen.consent2.ui.consent.ConsentActivity
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import com.lorrafen.unity.UnityGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class, ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class, ShadowFirebaseApp::class, ShadowCrashlytics::class])
class ConsentPluginTest {

    /** The screen that a Show call opens, its fragment and title, closed again. */
    private fun AnalyticsApp.screen(show: () -> Unit): String {
        show()
        // A Show call only starts an intent on the app's context, so the helper builds
        // ConsentActivity from the next intent recorded by the application's shadow.
        val screen = Robolectric.buildActivity(ConsentActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        val fragment = { screen.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) }
        await { fragment()?.isResumed == true }
        // The result is the fragment's simple class name and its toolbar title, joined by a space
        // and trimmed, for example "BrowserFragment Privacy Policy". The activity is paused,
        // stopped and destroyed only after the string is built, so no screen stays alive into the
        // next Show call.
        return "${fragment()!!.javaClass.simpleName} ${fragment()!!.requireView().findViewById<MaterialToolbar>(R.id.toolbar)?.title}".trim()
            .also { screen.pause().stop().destroy() }
    }

    @Test
    fun consentChangesDeletionScreensAndConsentParamsReachUnity() = AnalyticsApp().use { app ->
        app.start()
        val unity = UnityGame()
        // The plugin is initialised and both subscriptions are made before consent is given, so
        // the EConsent, EContactSupport and EDeleteUserData messages have senders wired.
        ConsentPlugin.ConsentInit()
        ConsentPlugin.SubscribeOnConsentChanges()
        ConsentPlugin.SubscribeOnDeleteUserData()
        // No consent exists at the start.
        assertFalse(ConsentPlugin.HasConsent())

        // Consent for Firebase is given natively, and Unity must receive it as EConsent with
        // consent true. HasConsent is polled because it may turn true after the message.
        app.giveConsent(AnalyticsData.FIREBASE)
        unity.awaitMessage("EConsent {\"consent\":true}")
        await { ConsentPlugin.HasConsent() }

        // A consent screen asks for the game's support; the privacy settings ask to delete the user's data.
        Consent.getInstance().openSupportSubject.onNext(Unit)
        unity.awaitMessage("EContactSupport {}")
        // The deletion Completable stays open after EDeleteUserData reaches Unity and completes
        // only when Unity reports DeleteUserDataFinished.
        val deletion = Consent.getInstance().deleteUserDataHandler.deleteUserData().test()
        unity.awaitMessage("EDeleteUserData {}")
        deletion.assertNotComplete()
        ConsentPlugin.DeleteUserDataFinished()
        deletion.assertComplete()

        // The three Show methods run through the helper in this order, and the titles are compared
        // in the same order.
        assertEquals(
            listOf("PrivacySettingsFragment", "BrowserFragment Privacy Policy", "BrowserFragment Terms of Service"),
            listOf(ConsentPlugin::ShowPrivacySettings, ConsentPlugin::ShowPrivacyPolicy, ConsentPlugin::ShowTerms).map { app.screen(it) }
        )

        // The shadows record each Firebase call as text. The wait polls until the event arrives,
        // and single then requires that it was sent exactly once.
        ConsentPlugin.SendEventWithConsentParams("level_start")
        await { calls.any { it.startsWith("firebase:event level_start") } }
        val event = calls.single { it.startsWith("firebase:event level_start") }
        // this device has no ad id service, so ad tracking stays limited, as it is by default
        assertTrue(event, listOf("applies=1", "consent_ccpa_state=unknown", "consent_easy_state=accepted", "consent_gdpr_state=accepted", "limit_ad=1")
            .all { it in event })
    }
}
