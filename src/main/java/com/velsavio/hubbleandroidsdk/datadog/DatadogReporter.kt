package com.velsavio.hubbleandroidsdk.datadog

/**
 * Counts the outcomes of one kind of request (events or server content) as metrics: a subclass
 * names the metric of each outcome and what each request counts for.
 */
internal abstract class DatadogReporter<T> {

    enum class MetricSource {
        REQUESTS,
        EVENTS,
        EVENT_STATUS_CODE,
        INVALID_EVENT_REQUEST,
        INVALID_EVENT_RESPONSE,
        CONTENT_REQUESTS,
        CONTENT_STATUS_CODE,
        INVALID_CONTENT_REQUEST,
        INVALID_CONTENT_RESPONSE
    }

    abstract fun getMissingRequestError(): MetricSource
    abstract fun getInvalidRequestError(): MetricSource
    abstract fun getInvalidResponseError(): MetricSource
    abstract fun getStatusCodeError(): MetricSource
    abstract fun getCodeMappers(): Map<MetricSource, (T) -> Int>

    /**
     * Counts a request that could not be built or whose answer could not be read.
     */
    fun recordFailure() = DatadogMetrics.recordCounter(getInvalidRequestError().name)

    fun requestMetrics() = getMissingRequestError()

    fun timeoutMetrics() = getInvalidResponseError()

    fun statusMetrics() = getStatusCodeError()

    fun metricSources() = getCodeMappers()
}
