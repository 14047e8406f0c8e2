/*
 * Collects device, app and identifier data for server requests. Build fields, package name,
 * density and locale are read once at construction. Resolution, version and installer are read
 * lazily on first access, while locales and session counts are recomputed on every read. The four
 * identifier fields start as null or false and are filled by subscriptions made in init, so
 * readers may see defaults until those streams emit.
 */
package com.lorrafen.web.utils

import android.content.Context
import android.graphics.Point
import android.os.Build
import com.lorrafen.base.R
import com.lorrafen.extensions.getInstallerPackageName
import com.lorrafen.extensions.getResolutionReal
import com.lorrafen.extensions.getSupportedLanguages
import com.lorrafen.extensions.getVersionCode
import com.lorrafen.extensions.getVersionName
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.session.SessionTracker
import java.util.Locale
import java.util.TimeZone

private const val UNKNOWN = "unknown"

class DeviceInfoV2(
    private val context: Context,
    identification: IdentificationApi,
    private val sessionTracker: SessionTracker,
) {

    /**
     * Written only by the init subscriptions; callers can read but not set these.
     */
    var adjustId: String? = null
        private set
    var advertisingId: String? = null
        private set
    var instanceId: String? = null
        private set
    var isLimitedAdTracking: Boolean = false
        private set

    val deviceType: String = context.getString(R.string.device_type)
    val deviceCodename: String = Build.DEVICE
    val deviceBrand: String = Build.BRAND
    val deviceOEM: String = Build.MANUFACTURER
    val deviceModel: String = Build.MODEL
    val platform: String = "android"
    val osVersion: String = Build.VERSION.RELEASE
    /**
     * Captured once, so a later change to the default locale is not reflected here.
     */
    val locale: Locale = Locale.getDefault()
    val appId: String = context.packageName
    val resolutionReal: String by lazy {
        context.getResolutionReal().getResolution()
    }
    val appVersionName: String by lazy {
        context.getVersionName()
    }
    val appVersionCode: String by lazy {
        context.getVersionCode()
    }
    val installerPackage: String by lazy {
        context.getInstallerPackageName() ?: UNKNOWN
    }
    /**
     * densityDpi as text, e.g. 420 becomes "420".
     */
    val density: String = context.getDeviceDensity().toString()

    // Raw UTC offset in hours
    val timeZoneOffset: Float = TimeZone.getDefault().rawOffset / (60f * 60f * 1000f)

    /**
     * adsModuleVersionShort feeds module_version and adsModuleVersionType feeds module_type in the
     * V2 JSON.
     */
    val adsModuleVersionShort = "5.5.0"

    val adsModuleVersionWithType = "5.5.0-streamA"

    val adsModuleVersionFull = "5.5.0-streamA"

    val adsModuleVersionType = "streamA"

    val locales: String
        get() = context.getSupportedLanguages()

    val sessionCount: Int
        get() = sessionTracker.session.id

    val versionSessionCount: Int
        get() = sessionTracker.session.versionId

    /**
     * Each subscription overwrites its field on every emission, so the values track the latest the
     * identification streams report.
     */
    init {
        identification.googleAdId
            .subscribe { advertisingId = it }

        identification.adInfo
            .subscribe { isLimitedAdTracking = it.isLimitAdTrackingEnabled }

        identification.firebaseInstanceId
            .subscribe { instanceId = it }

        identification.adjustId
            .subscribe { adjustId = it }
    }

    private fun Point?.getResolution(): String {
        // Point(1080, 2340) gives "1080x2340"; a null point gives "unknown".
        return this?.run { "${x}x$y" } ?: UNKNOWN
    }

    private fun Context.getDeviceDensity(): Int {
        return resources.displayMetrics.densityDpi
    }
}
