/*
 * Checks that the game's crash-reporting bridge passes its switch, the four consent updates and a
 * logged exception on to the Crashlytics and Firebase Analytics shadows, in the order they are
 * called.
 */
package com.velsavio.crashlytics

import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.calls
import com.lorrafen.identification.ShadowCrashlytics
import com.velsavio.framework.VelsavioAndroidActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCrashlytics::class, ShadowFirebaseAnalytics::class])
class MCCrashlyticsTest {

    @Test
    fun reportingConsentAndExceptionsReachFirebase() {
        Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup()
        // Recorded as "enabled=true" on the Crashlytics shadow.
        MCCrashlytics.enableCrashReporting()
        MCCrashlytics.enableAnalyticsReporting()
        // Each of the four consent updates adds one "firebase:consent" line holding just that
        // value, so true and false become [GRANTED] and [DENIED] in call order.
        MCCrashlytics.updateAnalyticsStorageConsent(true)
        MCCrashlytics.updateAdStorageConsent(false)
        MCCrashlytics.updateAdUserDataConsent(false)
        MCCrashlytics.updateAdPersonalizationConsent(true)
        // Only the exception's message is expected in the recorded line.
        MCCrashlytics.logException(IllegalStateException("broken save"))

        assertEquals(listOf("enabled=true", "exception=broken save"), ShadowCrashlytics.calls)
        assertEquals(
            listOf("firebase:collection true", "firebase:consent [GRANTED]", "firebase:consent [DENIED]",
                "firebase:consent [DENIED]", "firebase:consent [GRANTED]"),
            calls
        )
    }
}
