/*
 * Device and identity values that the tracker sends with its requests and events.
 */
package com.lorrafen.analytics.ets.utils

internal interface DeviceInfoProvider {

    /**
     * Null until Adjust has given its id; nothing is sent before that.
     */
    val adjustId: String?

    /**
     * One of phone, tablet, server or other.
     */
    val deviceType: String

    val installer: String

    /**
     * Language tag, e.g. en-US.
     */
    val locale: String

    /**
     * Current UTC offset, e.g. UTC+02:00.
     */
    val timezone: String

    val isLimitAdTracking: Boolean
}
