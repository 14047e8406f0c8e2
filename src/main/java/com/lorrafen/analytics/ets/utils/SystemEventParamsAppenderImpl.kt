/*
 * Adds the device's general params to each event: the ones that EventParamsOptimizer packs into
 * ep_i (its mappers list the values expected).
 */
package com.lorrafen.analytics.ets.utils

import com.lorrafen.analytics.ets.domain.EtsEvent
import com.lorrafen.analytics.ets.web.EtsConnectionStateManager

internal class SystemEventParamsAppenderImpl(
    private val etsConnectionStateManager: EtsConnectionStateManager,
    private val deviceInfoProvider: DeviceInfoProvider
) : EventParamsProcessor {

    override fun modifyEvent(event: EtsEvent) {
        event.params.apply {
            putString("device_type", deviceInfoProvider.deviceType)
            putString("connection_type", etsConnectionStateManager.connectionType)
            putString("os_name", "android")
            putInt("limit_ad", if (deviceInfoProvider.isLimitAdTracking) 1 else 0)
            putString("locale", deviceInfoProvider.locale)
            putString("timezone", deviceInfoProvider.timezone)
            putString("installer", deviceInfoProvider.installer)
        }
    }
}
