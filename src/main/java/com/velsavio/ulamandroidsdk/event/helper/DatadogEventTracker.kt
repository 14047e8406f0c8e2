/*
 * Turns an event into one counter metric with the value 1, tags it, encodes it as JSON and hands
 * it to ReporterRegistry. The helpers fix the tags for common events.
 */
package com.velsavio.ulamandroidsdk.event.helper

import com.velsavio.ulamandroidsdk.base.AdFormat
import com.velsavio.ulamandroidsdk.event.models.DatadogEventMetric
import com.velsavio.ulamandroidsdk.event.models.DatadogEventName
import com.velsavio.ulamandroidsdk.event.models.DatadogTag
import com.velsavio.ulamandroidsdk.event.reporter.ReporterRegistry

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Counts the SDK's events, tagged with their ad format and network where they have them.
 */
internal object DatadogEventTracker {
    fun scope() = EventCoroutineHelper.scope()

    fun track(eventName: DatadogEventName, adFormat: AdFormat?, network: String?) {
        // listOfNotNull drops the missing tags, so with no format and no network only the event
        // tag is sent.
        val tags = listOfNotNull(
            DatadogTag("event", eventName.name),
            adFormat?.let { DatadogTag("ad_format", it.name) },
            network?.let { DatadogTag("network", it) }
        )
        ReporterRegistry.report(Json.encodeToString(DatadogEventMetric(tags, 1)))
    }

    /**
     * An auction start carries its format but no network.
     */
    fun trackAuctionStarted(adFormat: AdFormat) = track(DatadogEventName.AuctionStarted, adFormat, null)
}
