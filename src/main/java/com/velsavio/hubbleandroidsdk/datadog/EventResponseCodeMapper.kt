/*
 * Fills in DatadogReporter's hooks for Bulk event uploads: it picks the metric source for each
 * failure kind and supplies functions that turn a Bulk into counts.
 */
package com.velsavio.hubbleandroidsdk.datadog

import com.velsavio.hubbleandroidsdk.datadog.DatadogReporter.MetricSource
import com.velsavio.hubbleandroidsdk.event.Bulk

internal class EventResponseCodeMapper : DatadogReporter<Bulk>() {
    /**
     * Missing and invalid requests share one metric source, so reports cannot tell them apart.
     */
    override fun getMissingRequestError(): MetricSource {
        return MetricSource.INVALID_EVENT_REQUEST
    }

    override fun getInvalidRequestError(): MetricSource {
        return MetricSource.INVALID_EVENT_REQUEST
    }

    override fun getInvalidResponseError(): MetricSource {
        return MetricSource.INVALID_EVENT_RESPONSE
    }

    override fun getCodeMappers(): Map<MetricSource, (Bulk) -> Int> {
        return countFunctions
    }

    override fun getStatusCodeError(): MetricSource {
        return MetricSource.EVENT_STATUS_CODE
    }

    /**
     * Each Bulk counts as one request, and EVENTS counts its events, so a Bulk of 30 events adds
     * 30.
     */
    private val countFunctions = mapOf(
        Pair(MetricSource.REQUESTS) { _: Bulk -> 1 },
        Pair(MetricSource.EVENTS) { input: Bulk -> input.events.size }
    )
}
