/*
 * Connects the ETS component to the tracker API. The shared ready flow starts as false and is
 * handed to EtsComponent.create, which can set it. initialize() waits for the first true value,
 * and trackEvent passes events straight to the register controller.
 */
package com.lorrafen.analytics.ets

import android.content.Context
import com.lorrafen.PublicApi
import com.lorrafen.analytics.ets.controller.RegisterEventController
import com.lorrafen.analytics.ets.dependency.ets.EtsComponent
import com.lorrafen.analytics.ets.domain.EtsEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take

@PublicApi
internal class EtsTracker(
    context: Context,
    appId: String
) : EtsTrackerApi {

    private val _controllerReadyFlow = MutableStateFlow(false)

    private val controllerReadyFlow: StateFlow<Boolean>
        get() = _controllerReadyFlow

    /**
     * The controller is built in the constructor, so it exists before initialize() is called, and
     * trackEvent does not wait for readiness.
     */
    private val registerEventController: RegisterEventController =
        EtsComponent.create(context, appId, _controllerReadyFlow).registerEventController

    // Suspends until the event controller reports that it is ready
    override suspend fun initialize() {
        // If the flow already holds true, this returns at once without suspending.
        controllerReadyFlow.filter { it }.take(1).first()
    }

    override fun trackEvent(event: EtsEvent) {
        registerEventController.registerEvent(event)
    }
}
