/*
 * Bundles the server events, properties and Adjust sub-configs into one immutable value. empty()
 * fills each part from that sub-config's own empty(), so a complete default exists without any
 * remote data.
 */
package com.lorrafen.analytics.config

import com.lorrafen.analytics.adjust.AdjustAdapterConfig
import com.lorrafen.analytics.properties.PropertiesConfig
import com.lorrafen.analytics.serverevents.config.ServerEventsConfig

/**
 * Represents remote analytics config.
 */
internal data class AnalyticsConfig(
    val serverEventsConfig: ServerEventsConfig,
    val propertiesConfig: PropertiesConfig,
    val adjustConfig: AdjustAdapterConfig,
) {

    companion object {
        fun empty() = AnalyticsConfig(
            serverEventsConfig = ServerEventsConfig.empty(),
            propertiesConfig = PropertiesConfig.empty(),
            adjustConfig = AdjustAdapterConfig.empty(),
        )
    }
}
