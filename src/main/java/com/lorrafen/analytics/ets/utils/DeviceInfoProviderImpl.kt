/*
 * Reads the device values from the shared DeviceInfo, which follows the identification ids.
 */
package com.lorrafen.analytics.ets.utils

import android.content.Context
import com.lorrafen.web.utils.DeviceInfo
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class DeviceInfoProviderImpl(context: Context) : DeviceInfoProvider {

    private val deviceInfo = DeviceInfo(context)

    override val adjustId: String?
        get() = deviceInfo.adjustId

    override val deviceType: String
        get() = deviceInfo.deviceType

    override val installer: String
        get() = deviceInfo.installerPackage

    override val locale: String
        get() = deviceInfo.locale.toLanguageTag()

    override val timezone: String
        get() {
            // The offset is taken for the current instant, so daylight saving time is included;
            // for example, -12600000 ms becomes -210 minutes.
            val offsetMinutes = TimeUnit.MILLISECONDS.toMinutes(
                TimeZone.getDefault().getOffset(System.currentTimeMillis()).toLong()
            )
            // A zero offset takes the plus sign, giving UTC+00:00.
            val sign = if (offsetMinutes < 0) "-" else "+"
            // Locale.US keeps the digits ASCII; for -210 minutes, abs gives 210, so 210 / 60 = 3
            // and 210 % 60 = 30, which prints UTC-03:30.
            return String.format(Locale.US, "UTC%s%02d:%02d", sign, abs(offsetMinutes) / 60, abs(offsetMinutes) % 60)
        }

    override val isLimitAdTracking: Boolean
        get() = deviceInfo.isLimitedAdTracking
}
