/*
 * Drives the Java side of the engine's Crashlytics bridge against shadows of Crashlytics, Firebase
 * Analytics and Installations, and of the bridge's own native methods. It checks three things:
 * which reports reach Crashlytics, how the consent calls map to Firebase consent values, and that
 * the app instance id is returned through a native callback. Two lists are compared,
 * ShadowCrashlytics.calls and the analytics calls.
 */
package com.velsavio.crashlyticscppwrapper

import androidx.preference.PreferenceManager
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.analytics.calls
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowCrashlytics
import com.velsavio.framework.VelsavioAndroidActivity
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The engine's native side of the Crashlytics bridge: each callback as "name argument". */
@Implements(CrashlyticsWrapper::class)
class ShadowCrashlyticsWrapper {
    /**
     * Stands in for the native method, which is called with the id once the lookup succeeds.
     */
    @Implementation
    fun nativeOnFirebaseAppInstanceIdSuccess(instanceId: String?) { callbacks += "instanceId $instanceId" }

    @Implementation
    fun nativeOnFirebaseAppInstanceIdFailure() { callbacks += "instanceIdFailure" }

    companion object {
        /**
         * Filled by the callbacks while the test polls it, so a list that is safe to read and
         * write from several threads is used.
         */
        val callbacks: MutableList<String> = CopyOnWriteArrayList()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCrashlyticsWrapper::class, ShadowCrashlytics::class, ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class])
class CrashlyticsWrapperTest {

    @Test
    fun reportsWaitForTheTermsConsentFollowsTheOrdinalsAndTheInstanceIdComesBack() {
        val activity = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup().get()
        // The Firebase project values that the game's build supplies
        FirebaseApp.initializeApp(activity, FirebaseOptions.Builder()
            .setApplicationId("1:1:android:1").setProjectId("velsavio-test").setApiKey("test-key").build())
        // Produces the "enabled=false" line that comes before enableCrashReporting's
        // "enabled=true".
        CrashlyticsWrapper.configureFirebase(activity)
        CrashlyticsWrapper.enableCrashReporting(activity)
        CrashlyticsWrapper.enableAnalyticsReporting(activity)
        // The call with false does not appear in the expected list; the one with true yields
        // "key=level:4".
        CrashlyticsWrapper.setString("level", "3", false)
        CrashlyticsWrapper.setString("level", "4", true)
        // State keys list the newest entry first. Menu with 0 gives "-[ENTER]Menu". Then Game with
        // 2 puts "-[ENTER_STACK]Game" in front of the previous text.
        CrashlyticsWrapper.reportStateTransitions("Menu", 0)
        CrashlyticsWrapper.reportStateTransitions("Game", 2)
        CrashlyticsWrapper.reportNotificationName("daily")
        // The expected event lists its parameters as key=value pairs in braces.
        CrashlyticsWrapper.logEvent("level_up", mapOf("level" to 4, "mode" to "hard"))
        // The expected ad_impression line has its parameters sorted by name.
        CrashlyticsWrapper.logAdImpressionEvent("admob", "applovin", "interstitial", "unit-1", "USD", 0.02, "")
        // Recorded as "load:404 - missing". The RuntimeException logged with false has no line in
        // the expected list.
        CrashlyticsWrapper.logException("load", 404, "missing", true)
        CrashlyticsWrapper.logException(RuntimeException("before terms"), false)
        assertEquals(
            listOf("enabled=false", "enabled=true", "key=level:4", "key=Previous States:-[ENTER]Menu",
                "key=Previous States:-[ENTER_STACK]Game-[ENTER]Menu", "key=Last Notification:daily", "exception=load:404 - missing"),
            ShadowCrashlytics.calls
        )

        // OPT_IN_EEA reads the TCF purposes: storage granted, ad measurement and profiles not
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "1000000000").commit()
        // Each call adds one consent line, in order: the first gives [GRANTED, DENIED], the second
        // [GRANTED] and the third [DENIED].
        CrashlyticsWrapper.updateAnalyticsConsent(activity, 1, 0)
        CrashlyticsWrapper.updateAnalyticsConsent(activity, 3, 0)
        CrashlyticsWrapper.updateAnalyticsConsent(activity, 2, 2)
        assertEquals(
            listOf("firebase:collection false", "firebase:collection true", "firebase:event level_up {level=4,mode=hard}",
                "firebase:event ad_impression {ad_format=interstitial,ad_platform=admob,ad_source=applovin,ad_unit_name=unit-1,currency=USD,value=0.02}",
                "firebase:consent [GRANTED, DENIED]", "firebase:consent [GRANTED]", "firebase:consent [DENIED]"),
            calls
        )

        // The lookup finishes off this call, so the test waits until the shadowed success callback
        // has recorded "instanceId fid-1".
        CrashlyticsWrapper.getFirebaseAppInstanceId(activity)
        await { ShadowCrashlyticsWrapper.callbacks.isNotEmpty() }
        assertEquals(listOf("instanceId fid-1"), ShadowCrashlyticsWrapper.callbacks)
    }
}
