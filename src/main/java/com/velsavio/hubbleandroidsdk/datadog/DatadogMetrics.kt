/*
 * Gives the SDK one lazily created Datadog client and a shorthand for reporting counters through
 * it. The client's configuration is drawn from Hubble autofill values (module version, platform
 * and bundle id), with the version also split into major, minor and patch tags added to every
 * metric.
 */
package com.velsavio.hubbleandroidsdk.datadog

import com.velsavio.hubbleandroidsdk.Hubble

internal object DatadogMetrics {
    /**
     * The configuration is built on first use from the Hubble autofill values; setup builds it
     * again once the context is known.
     */
    internal val client = lazy {
        // Kotlin's lazy is synchronized by default, so concurrent first uses still build only one
        // client.
        DatadogClient(buildConfiguration())
    }

    /**
     * The defaults report a single occurrence with no extra tags at the hundred percent rate,
     * which always passes sampling.
     */
    internal fun recordCounter(
        eventName: String,
        eventTags: List<DatadogClient.Tag> = listOf(),
        sampleRate: DatadogClient.SampleRate = DatadogClient.SampleRate.HundredPercent,
        count: Int = 1
    ) = client.value.recordEvent(eventName, DatadogClient.MetricType.Counter, eventTags, sampleRate, count)

    internal fun buildConfiguration(): DatadogClient.Configuration {
        val clientVersion = Hubble.autofill.clientModuleVersion()
        val platform = Hubble.autofill.platform()
        val clientModuleVersion = Hubble.autofill.clientModuleVersion().split(".")
        val major = when {
            clientModuleVersion.count() > 0 -> clientModuleVersion[0]
            else -> "0"
        }
        val minor = when {
            clientModuleVersion.count() > 1 -> clientModuleVersion[1]
            else -> "0"
        }
        val patch = when {
            clientModuleVersion.count() > 2 -> clientModuleVersion[2]
            else -> "0"
        }
        val bundleId = Hubble.autofill.bundleId()
        val extraTags = listOf(
            DatadogClient.Tag(name = "bundleId", value = bundleId),
            DatadogClient.Tag(name = "major", value = major),
            DatadogClient.Tag(name = "minor", value = minor),
            DatadogClient.Tag(name = "patch", value = patch)
        )

        // appId and endpoint keep their Configuration defaults.
        return DatadogClient.Configuration(appVersion = clientVersion, platform = platform, extraGlobalTags = extraTags)
    }
}
