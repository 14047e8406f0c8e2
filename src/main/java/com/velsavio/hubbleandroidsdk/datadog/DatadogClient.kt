package com.velsavio.hubbleandroidsdk.datadog

import com.velsavio.hubbleandroidsdk.http.HttpClient
import com.velsavio.hubbleandroidsdk.http.NoopResponseHandler
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * This client is used to send metrics for Datadog. It'll internally encode and send.
 */
internal class DatadogClient(var configuration: Configuration) {
    private val sender = HttpClient()

    /**
     * A rate of 100 always passes without drawing a number; otherwise one integer is drawn from 0
     * to 99 inclusive, so 50 passes for 50 of the 100 values.
     */
    fun isSampled(sampleRate: SampleRate): Boolean =
        sampleRate.percent == 100 || (0 until 100).random() < sampleRate.percent

    fun recordEvent(
        eventName: String,
        metricType: MetricType,
        eventTags: List<Tag>,
        sampleRate: SampleRate,
        count: Int
    ) {
        // Blank names and sampled-out calls return before any request is built, so nothing is sent
        // for them.
        if (eventName.isBlank() || !isSampled(sampleRate)) {
            return
        }
        // Scale the count up so the sampled-out events are accounted for.
        val multiplier = 100 / sampleRate.percent
        // With TwentyFivePercent and count 3 the multiplier is 4 and the reported value is 12. The
        // division is integer, so every listed rate divides 100 exactly.
        val instance = EventInstance(count * multiplier, eventTags)
        // The metric name is prefixed with the app id, and the type is sent as "counter" whatever
        // metricType was passed.
        val event = Event("${configuration.appId}.$eventName", "counter", listOf(instance))
        val clientInfo = ClientInfo(
            configuration.appId,
            configuration.appVersion,
            configuration.platform,
            configuration.extraGlobalTags
        )
        val request = EventBatch(clientInfo, listOf(event))
        val body = Json.encodeToString(request)
        // Each call sends one request holding a single event; the response is handed to
        // NoopResponseHandler.
        sender.send(body, HttpClient.ContentFormat.Json, configuration.endpoint, emptyMap(), NoopResponseHandler)
    }

    /**
     * Configuration for the Datadog client.
     *
     * @property extraGlobalTags List of tags to be added to all the metrics.
     */

    internal data class Configuration(
        val appId: String = "hubbleandroidsdk",
        val endpoint: String = "https://metrics.example/client_metrics",
        val appVersion: String,
        val platform: String,
        val extraGlobalTags: List<Tag>
    )

    /**
     * Sample rate for a metric.
     *
     * @property percent Percentage of the samples that will be reported over time. Value must be
     * between `0` and `100`.
     */
    internal enum class SampleRate(val percent: Int) {
        /**
         * Every rate divides 100 evenly, which keeps the multiplier in recordEvent exact; no rate
         * is zero, so that division never fails.
         */
        OnePercent(1),
        TwoPercent(2),
        FourPercent(4),
        FivePercent(5),
        TenPercent(10),
        TwentyPercent(20),
        TwentyFivePercent(25),
        FiftyPercent(50),
        HundredPercent(100)
    }

    /**
     * Metric type. Corresponds to the `type` field in Datadog integration.
     *
     * @param value Available values for Datadog integration.
     */
    internal enum class MetricType(value: String) {
        Counter("counter"),
        Histogram("sample")
    }

    @Serializable
    @SerialName("com.velsavio.hubbleandroidsdk.datadog.Datadog.Tag")
    data class Tag(@SerialName("tagName") val name: String, @SerialName("tagVal") val value: String)
}
