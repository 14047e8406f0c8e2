/*
 * Robolectric shadows that play the device's hosts in tests: Google Play services' availability,
 * the Firebase SDK's back-end answers, and Adjust's state. The tests bind Play services' ad id
 * service themselves.
 */
package com.lorrafen.identification

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.OnAdidReadListener
import com.adjust.sdk.OnIsEnabledListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

@Implements(GoogleApiAvailabilityLight::class)
class ShadowPlayServices {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = status.also { checks++ }

    companion object {
        var status = ConnectionResult.SUCCESS
        var checks = 0
    }
}

@Implements(FirebaseInstallations::class)
class ShadowFirebaseInstallations {
    @Implementation
    fun getId(): Task<String> = Tasks.forResult("fid-1")

    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseInstallations = Shadow.newInstanceOf(FirebaseInstallations::class.java)
    }
}

@Implements(FirebaseAnalytics::class)
class ShadowFirebaseAnalytics {
    @Implementation
    fun getAppInstanceId(): Task<String> = Tasks.forResult("app-instance-1")

    companion object {
        @JvmStatic
        @Implementation
        fun getInstance(context: Context): FirebaseAnalytics = Shadow.newInstanceOf(FirebaseAnalytics::class.java)
    }
}

@Implements(Adjust::class)
class ShadowAdjust {
    companion object {
        @JvmStatic
        @Implementation
        fun isEnabled(context: Context, listener: OnIsEnabledListener) = listener.onIsEnabledRead(true)

        @JvmStatic
        @Implementation
        fun getAdid(listener: OnAdidReadListener) = listener.onAdidRead("adid-1")
    }
}

/** initializeApp finds the app's Firebase config (which the host build supplies); Crashlytics records what reaches it. */
@Implements(FirebaseApp::class)
class ShadowFirebaseApp {
    companion object {
        @JvmStatic
        @Implementation
        fun initializeApp(context: Context): FirebaseApp = Shadow.newInstanceOf(FirebaseApp::class.java)
    }
}

@Implements(FirebaseCrashlytics::class)
class ShadowCrashlytics {
    @Implementation
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) { calls += "enabled=$enabled" }

    @Implementation
    fun setUserId(id: String) { calls += "user=$id" }

    @Implementation
    fun log(message: String) { calls += "log=$message" }

    @Implementation
    fun setCustomKey(key: String, value: String) { calls += "key=$key:$value" }

    @Implementation
    fun recordException(error: Throwable) { calls += "exception=${error.message}" }

    companion object {
        val calls = mutableListOf<String>()

        @JvmStatic
        @Implementation
        fun getInstance(): FirebaseCrashlytics = Shadow.newInstanceOf(FirebaseCrashlytics::class.java)
    }
}
