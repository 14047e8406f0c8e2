/*
 * Publishes analytics properties through AnalyticsApi. Device type and installer are set once, at
 * construction. The ad segment is set again every time a new config is assigned. Assigning a
 * config first logs it when analytics logging is enabled.
 */
package com.lorrafen.analytics.properties

import android.content.Context
import com.lorrafen.analytics.AnalyticsApi
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.base.R
import com.lorrafen.extensions.getInstallerPackageName
import com.lorrafen.log.BaseLog
import java.util.logging.Level

class PropertiesManager(context: Context, private val analyticsApi: AnalyticsApi) {

    var config: PropertiesConfig = PropertiesConfig.empty()
        set(newConfig) {
            field = newConfig
            val log: BaseLog = AnalyticsLog
            if (log.isEnabled) {
                log.logger.log(Level.FINE, "Server properties received $newConfig")
            }
            // Because updateProperty removes the key when the segment is null, a config without a
            // segment clears any segment left by an earlier config.
            updateProperty(SEGMENT, newConfig.segment)
        }

    init {
        analyticsApi.setProperty(
            DEVICE_TYPE,
            context.getString(R.string.device_type)
        )

        analyticsApi.setProperty(
            INSTALLER,
            context.getInstallerPackageName()
        )
    }

    private fun updateProperty(key: String, value: Any?) {
        if (value != null) {
            analyticsApi.setProperty(key, value)
        } else {
            analyticsApi.removeProperty(key)
        }
    }
}

private const val DEVICE_TYPE = "device_type"
private const val INSTALLER = "installer"
private const val SEGMENT = "segment_ad"
