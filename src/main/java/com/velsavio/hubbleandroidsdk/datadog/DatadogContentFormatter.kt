/*
 * Tells the DatadogReporter base which MetricSource to report for each kind of content request
 * failure, and which values to record from each ServerContentRequest.
 */
package com.velsavio.hubbleandroidsdk.datadog

import com.velsavio.hubbleandroidsdk.servercontent.request.ServerContentRequest

/**
 * get errors from content requests
 */

internal class DatadogContentFormatter: DatadogReporter<ServerContentRequest>() {

    /**
     * A missing request and an invalid request both land under INVALID_CONTENT_REQUEST, so the two
     * cases can't be told apart.
     */
    override fun getMissingRequestError(): MetricSource {
        return MetricSource.INVALID_CONTENT_REQUEST
    }

    override fun getInvalidRequestError(): MetricSource {
        return MetricSource.INVALID_CONTENT_REQUEST
    }

    override fun getInvalidResponseError(): MetricSource {
        return MetricSource.INVALID_CONTENT_RESPONSE
    }

    override fun getStatusCodeError(): MetricSource {
        return MetricSource.CONTENT_STATUS_CODE
    }

    /**
     * Each entry maps a request to the value recorded under its MetricSource.
     */
    override fun getCodeMappers(): Map<MetricSource, (ServerContentRequest) -> Int> {
        return codeMappers
    }

    // every content request counts once
    private val codeMappers: Map<MetricSource,  (ServerContentRequest) -> Int> = mapOf(
        Pair(MetricSource.CONTENT_REQUESTS) { _: ServerContentRequest -> 1 }
    )
}
