/*
 * Gathers device, app, display, locale and advertising identifiers into one object for other
 * modules to read. Build and package fields are fixed at construction. Resolutions and app version
 * data are computed on first read. WebView and session values are read again on every access. The
 * identifier fields are filled later by subscriptions that the init block starts on the
 * identification singleton, so readers may see null or false until those sources emit.
 */
package com.lorrafen.web.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics.DENSITY_HIGH
import android.util.DisplayMetrics.DENSITY_LOW
import android.util.DisplayMetrics.DENSITY_MEDIUM
import android.util.DisplayMetrics.DENSITY_TV
import android.util.DisplayMetrics.DENSITY_XHIGH
import android.util.DisplayMetrics.DENSITY_XXHIGH
import android.util.DisplayMetrics.DENSITY_XXXHIGH
import androidx.webkit.WebViewCompat
import com.lorrafen.ModulesApi
import com.lorrafen.base.R
import com.lorrafen.extensions.getInstallerPackageName
import com.lorrafen.extensions.getResolutionApp
import com.lorrafen.extensions.getResolutionReal
import com.lorrafen.extensions.getVersionCode
import com.lorrafen.extensions.getVersionName
import com.lorrafen.firebase.FirebaseWrapper
import com.lorrafen.identification.Identification
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.lifecycle.session.SessionTracker
import java.util.Locale
import java.util.TimeZone

@ModulesApi
class DeviceInfo(private val context: Context,
                 private val sessionTracker: SessionTracker = Lifecycle.getInstance().asSessionTracker()) {

    /**
     * Read from the app's string resources rather than from Build.
     */
    val deviceType: String = context.getString(R.string.device_type)
    val deviceCodename: String = Build.DEVICE
    val deviceBrand: String = Build.BRAND
    val deviceOEM: String = Build.MANUFACTURER
    val deviceModel: String = Build.MODEL
    val platform: String = "android"
    val appId: String = context.packageName
    /**
     * Computed once on first read: a point of 1080 by 2340 becomes "1080x2340", and a null point
     * becomes "unknown".
     */
    val resolutionApp: String by lazy { context.getResolutionApp().toRequiredString() }
    val resolutionReal: String by lazy { context.getResolutionReal().toRequiredString() }
    val bundleId: String = context.packageName
    val appVersionName: String by lazy { context.getVersionName() }
    val appVersionCode: String by lazy { context.getVersionCode() }
    /**
     * Falls back to "unknown" when no installer package name is available.
     */
    val installerPackage: String by lazy {
        context.getInstallerPackageName() ?: "unknown"
    }
    val densityCode: String = getDeviceDensityCode()
    val density: String = getDeviceDensity().toString()
    /**
     * Converts the zone's standard offset from milliseconds to hours, so 19800000 ms gives 5.5.
     * The raw offset leaves out daylight saving.
     */
    val timeZoneOffset: Float = TimeZone.getDefault().rawOffset / 3600000F

    /**
     * Queried on every access, so a WebView update shows without rebuilding this object. The value
     * is empty when no WebView package is found.
     */
    val webViewPackage: String
        get() {
            val webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(context)
            return webViewPackageInfo?.packageName.orEmpty()
        }

    val webViewVersion: String
        get() {
            val webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(context)
            return webViewPackageInfo?.versionName.orEmpty()
        }

    /**
     * Uses the id of the tracker's current session as the count.
     */
    val sessionCount: Int
        get() = sessionTracker.session.id

    val osVersion: String = Build.VERSION.RELEASE
    val locale: Locale = Locale.getDefault()

    /**
     * Written only by the init subscriptions. Until they emit, readers get null or false.
     */
    private var _advertisingId: String? = null
    val advertisingId: String?
        get() = _advertisingId
    private var _isLimitedAdTracking: Boolean = false
    val isLimitedAdTracking: Boolean
        get() = _isLimitedAdTracking
    private var _instanceId: String? = null
    val instanceId: String?
        get() = _instanceId
    private var _adjustId: String? = null
    val adjustId: String?
        get() = _adjustId

    val adsModuleVersionShort: String = "5.5.0"
    val adsModuleVersionWithType = "5.5.0-streamA"
    val adsModuleVersionFull = "5.5.0-streamA"
    val adsModuleVersionType = "streamA"

    /**
     * Subscriptions start at construction and only store what they receive. googleAdId and adInfo
     * set their fields once on success, while the instance-id and Adjust streams overwrite theirs
     * on every emission.
     */
    init {
        Identification.getInstance().apply {
            googleAdId.doOnSuccess { advertisingId ->
                _advertisingId = advertisingId
            }.subscribe()
            adInfo.doOnSuccess { adInfo ->
                _isLimitedAdTracking = adInfo.isLimitAdTrackingEnabled
            }.subscribe()
            // An exception thrown while setting up this subscription goes to Crashlytics instead
            // of failing construction, and the next subscription still runs.
            try {
                firebaseInstanceId.doOnNext { instanceId ->
                    _instanceId = instanceId
                }.subscribe()
            } catch (e: Exception) {
                FirebaseWrapper.crashlyticsRecordException(
                    RuntimeException("AAM-4412: firebaseInstanceId", e)
                )
            }

            try {
                adjustId.doOnNext { adjustId ->
                    _adjustId = adjustId
                }.subscribe()
            } catch (e: Exception) {
                FirebaseWrapper.crashlyticsRecordException(
                    RuntimeException("AAM-4412: adjustId", e)
                )
            }
        }
    }

    private fun Point?.toRequiredString(): String {
        return this?.let { "$x$DELIMITER$y" } ?: "unknown"
    }

    private fun getDeviceDensityCode(): String {
        // Only exact matches get a name: 480 dpi maps to XXHDPI, while an in-between value such as
        // 420 gives "unknown".
        return when (getDeviceDensity()) {
            DENSITY_XXXHIGH -> "XXXHDPI"
            DENSITY_XXHIGH -> "XXHDPI"
            DENSITY_TV -> "TV"
            DENSITY_XHIGH -> "XHDPI"
            DENSITY_HIGH -> "HDPI"
            DENSITY_MEDIUM -> "MDPI"
            DENSITY_LOW -> "LDPI"
            else -> "unknown"
        }
    }

    private fun getDeviceDensity(): Int {
        return context.resources.displayMetrics.densityDpi
    }

    companion object {
        private const val DELIMITER = "x"
    }


}
