/*
 * Forwards analytics events to the ETS tracker. initializeInternal creates the tracker with the
 * app id, then on the io scope waits for it to become ready before completing initMaybe. The send
 * methods copy each event's data into an EtsEvent bundle, mark it immediate according to its
 * EventInfo, and then pass the original event to the optional consumer. Only daily revenue events
 * are sent, and deleting data does nothing.
 */
package com.lorrafen.analytics.ets

import android.content.Context
import android.os.Bundle
import com.lorrafen.analytics.AnalyticsAdapter
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.coroutines.AnalyticsScope
import com.lorrafen.analytics.ets.domain.EtsEvent
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.event.EventInfo
import com.lorrafen.analytics.event.RevenueEvent
import com.lorrafen.analytics.log.AnalyticsLog
import com.lorrafen.identification.Identification
import java.util.logging.Level
import kotlinx.coroutines.launch

internal class EtsAdapter(
    private val context: Context,
    private val etsEventConsumer: ((event: Event) -> Unit)? = null
) : AnalyticsAdapter(AnalyticsService.ETS, false) {

    /**
     * This is assigned in initializeInternal, and a send method that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tracker: EtsTrackerApi

    override var isPaused: Boolean = false
        protected set

    override fun initializeInternal() {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "Initialize $TAG")
        }
        tracker = EtsTracker(context, Identification.getInstance().easyAppId)
        // initialize() suspends until the controller reports it is ready, so initMaybe succeeds
        // only after that.
        AnalyticsScope.io.launch {
            tracker.initialize()
            initMaybe.onSuccess(Unit)
        }
    }

    override fun sendEvent(event: Event, eventInfo: EventInfo) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "$TAG: sendEvent")
        }
        tracker.trackEvent(
            EtsEvent(
                name = event.name,
                params = Bundle().apply {
                    putAll(event.data)
                },
                timestamp = event.timestamp,
                isImmediate = eventInfo.immediate
            )
        )

        // The consumer runs only when one was supplied, right after the event is handed to the
        // tracker.
        etsEventConsumer?.invoke(event)
    }

    override fun sendRevenueEvent(event: RevenueEvent, eventInfo: EventInfo) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "$TAG: sendRevenueEvent")
        }
        // Other revenue types are dropped here and never reach the tracker or the consumer.
        if (event.type == RevenueEvent.RevenueEventType.DAILY_REVENUE) {
            tracker.trackEvent(
                EtsEvent(
                    name = event.name,
                    params = Bundle().apply {
                        putAll(event.data)
                        // The value and currency keys are written after the event data, so they
                        // overwrite any keys of the same names that it already contains.
                        putDouble("value", event.revenue)
                        putString("currency", event.currency)
                    },
                    timestamp = event.timestamp,
                    isImmediate = eventInfo.immediate
                )
            )

            etsEventConsumer?.invoke(event)
        }
    }

    /**
     * Nothing is stored by this adapter for deletion, so the call only logs.
     */
    override suspend fun deleteAnalyticsData(context: Context) {
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.FINE, "$TAG: deleteAnalyticsData -> do nothing")
        }
    }
}
