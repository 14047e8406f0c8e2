/*
 * Gives the app one shared analytics entry point whose own work is only to forward calls. It
 * builds a single AnalyticsController from the consent, identification, lifecycle and connection
 * singletons. It then passes every event, property change and the name lookup straight to that
 * controller. The companion hands the private constructor to ModuleHolder, which supplies
 * init(context) and getInstance(). @JvmStatic exposes both to Java as static methods.
 */
package com.lorrafen.analytics

import android.content.Context
import com.lorrafen.analytics.config.AnalyticsConfig
import com.lorrafen.analytics.controller.AnalyticsController
import com.lorrafen.analytics.controller.di.AnalyticsComponent
import com.lorrafen.analytics.event.Event
import com.lorrafen.consent2.Consent
import com.lorrafen.identification.Identification
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.utils.ModuleHolder
import com.lorrafen.web.ConnectionManager

class AnalyticsManager private constructor(context: Context) : AnalyticsEventConsumer, AnalyticsExtraParamsApi {

    /**
     * Built once, when the instance is constructed. All later calls on this class reuse this
     * controller.
     */
    private val controller: AnalyticsController = AnalyticsComponent.create(
        context = context,
        consent = Consent.getInstance(),
        identification = Identification.getInstance(),
        lifecycle = Lifecycle.getInstance(),
        connectionManager = ConnectionManager.getInstance(context)
    )

    companion object : ModuleHolder<AnalyticsManager, Context>(::AnalyticsManager) {

        @JvmStatic
        override fun getInstance(): AnalyticsManager = super.getInstance()

        @JvmStatic
        override fun init(arg: Context): AnalyticsManager = super.init(arg)
    }

    override val name: String
        get() = controller.name

    /**
     * Remote analytics config, handed to the controller.
     */
    internal var config: AnalyticsConfig by controller::config

    override fun onEvent(event: Event) {
        // No filtering happens here; the controller decides what is done with the event.
        controller.onEvent(event)
    }

    override fun setProperty(analyticsService: AnalyticsService, key: String, value: Any?) {
        // The service argument lets a property target one back end, such as ADJUST, rather than
        // all of them.
        controller.setProperty(analyticsService, key, value)
    }

    override fun removeProperty(analyticsService: AnalyticsService, key: String) {
        controller.removeProperty(analyticsService, key)
    }
}
