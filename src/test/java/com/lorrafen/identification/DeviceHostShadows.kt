/*
 * Robolectric shadows that play the device's hosts in tests: Google Play services' availability and
 * ad id service, Firebase's start and Crashlytics. The analytics SDKs' shadows (Adjust, Facebook,
 * Firebase Analytics and Installations) are com.lorrafen.analytics' SdkShadows.
 */
package com.lorrafen.identification

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Parcel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.connector.AnalyticsConnector
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.inject.Deferred
import com.google.firebase.installations.FirebaseInstallationsApi
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import java.util.concurrent.ExecutorService
import org.robolectric.Shadows.shadowOf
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

/** Play services' ad id service, bound as Play services binds it: the id is "ad-1". */
internal fun bindAdIdService(context: Application, limitAdTracking: Boolean = false) {
    shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
    shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
        Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
        ComponentName("com.google.android.gms", "AdIdService"),
        object : Binder() {
            // Transaction 1 gives the id, 2 the limit-ad-tracking flag.
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                reply!!.writeNoException()
                if (code == 1) reply.writeString("ad-1") else reply.writeInt(if (limitAdTracking) 1 else 0)
                return true
            }
        }
    )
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

        /** Crashlytics' start as a FirebaseApp's components run it (its build id comes from the host's build). */
        @JvmStatic
        @Implementation
        fun init(
            app: FirebaseApp, installations: FirebaseInstallationsApi, nativeComponent: Deferred<CrashlyticsNativeComponent>,
            analytics: Deferred<AnalyticsConnector>, remoteConfig: Deferred<FirebaseRemoteConfigInterop>,
            common: ExecutorService, disk: ExecutorService, network: ExecutorService,
        ): FirebaseCrashlytics = getInstance()
    }
}
