/*
 * Builds the analytics controller by hand. One AnalyticsSettings instance is created from the
 * context and passed to the event info helper as its EventInfoSettings. That helper then goes into
 * AnalyticsControllerImpl along with the context, the consent API, identification (for Firebase)
 * and the server-events and properties managers, which publish through Analytics.
 */
package com.lorrafen.analytics.controller.di

import android.content.Context
import com.lorrafen.analytics.Analytics
import com.lorrafen.analytics.controller.AnalyticsController
import com.lorrafen.analytics.controller.AnalyticsControllerImpl
import com.lorrafen.analytics.csv.AnalyticsEventInfoHelper
import com.lorrafen.analytics.csv.AnalyticsEventInfoHelperImpl
import com.lorrafen.analytics.csv.EventInfoSettings
import com.lorrafen.analytics.properties.PropertiesManager
import com.lorrafen.analytics.serverevents.ServerEventsManager
import com.lorrafen.analytics.settings.AnalyticsSettings
import com.lorrafen.consent2.ConsentModulesApi
import com.lorrafen.identification.IdentificationApi
import com.lorrafen.lifecycle.LifecycleApi
import com.lorrafen.web.ConnectionManager

internal object AnalyticsComponent {
    fun create(
        context: Context,
        consent: ConsentModulesApi,
        identification: IdentificationApi,
        lifecycle: LifecycleApi,
        connectionManager: ConnectionManager,
    ): AnalyticsController {
        val settings: AnalyticsSettings = AnalyticsSettings(context)
        // The same settings object is reused through its EventInfoSettings type, so no second
        // settings instance is created.
        val eventInfoSettings: EventInfoSettings = settings
        val eventInfoHelper: AnalyticsEventInfoHelper = AnalyticsEventInfoHelperImpl(
            context,
            lifecycle.sessionTracker,
            identification,
            eventInfoSettings,
            connectionManager
        )

        return AnalyticsControllerImpl(
            context = context,
            consent = consent,
            identification = identification,
            infoHelper = eventInfoHelper,
            serverEventsManager = ServerEventsManager(
                context, connectionManager, consent, lifecycle.sessionTracker, identification, Analytics.getInstance()
            ),
            propertiesManager = PropertiesManager(context, Analytics.getInstance())
        )
    }
}
