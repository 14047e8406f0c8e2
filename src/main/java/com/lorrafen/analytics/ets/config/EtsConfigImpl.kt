/*
 * Holds configuration values in an immutable data class and assembles them through a mutable
 * builder that starts from defaults. Callers chain setters, each returning the same builder, then
 * call build, which replaces out-of-range numbers with defaults rather than throwing. Because the
 * class is a data class, two configs with equal values compare equal, which lets
 * distinctUntilChanged downstream drop repeats.
 */
package com.lorrafen.analytics.ets.config

private const val DEFAULT_EVENT_LIFETIME_DAYS: Int = 20
private const val DEFAULT_BATCH_TIME_THRESHOLD_SECONDS: Long = 60L
private const val DEFAULT_BATCH_THRESHOLD_COUNT: Int = 50

/**
 * These are the floors below which build discards a supplied batch value and uses the default, not
 * the minimum.
 */
private const val MIN_BATCH_THRESHOLD_COUNT = 25
private const val MIN_BATCH_TIME_THRESHOLD_SECONDS = 30L

private const val DEFAULT_GENERAL_PARAMS_SENDING_ENABLED = true

data class EtsConfigImpl(
    override val isEnabled: Boolean,
    override val eventLifetimeDays: Int,
    override val batchTimeThresholdSeconds: Long,
    override val batchThresholdCount: Int,
    override val generalParamsSendingEnabled: Boolean
) : EtsConfig {

    class Builder {

        private var isEnabled: Boolean = true
        private var eventLifetimeDays = DEFAULT_EVENT_LIFETIME_DAYS
        private var batchTimeThresholdSeconds = DEFAULT_BATCH_TIME_THRESHOLD_SECONDS
        private var batchThresholdCount = DEFAULT_BATCH_THRESHOLD_COUNT
        private var generalParamsSendingEnabled = DEFAULT_GENERAL_PARAMS_SENDING_ENABLED

        fun setEnabled(isEnabled: Boolean) = apply {
            this.isEnabled = isEnabled
        }

        fun setEventLifetimeDays(eventLifetimeDays: Int) = apply {
            this.eventLifetimeDays = eventLifetimeDays
        }

        fun setBatchTimeThresholdSeconds(batchTimeThresholdSeconds: Long) = apply {
            this.batchTimeThresholdSeconds = batchTimeThresholdSeconds
        }

        fun setBatchThresholdCount(batchThresholdCount: Int) = apply {
            this.batchThresholdCount = batchThresholdCount
        }

        fun setGeneralParamsSendingEnabled(generalParamsSendingEnabled: Boolean) = apply {
            this.generalParamsSendingEnabled = generalParamsSendingEnabled
        }

        /**
         * Lifetime must be positive, count at least 25 and time at least 30 seconds. For example,
         * a count of 10 becomes 50, not 25, and a lifetime of 0 becomes 20.
         */
        fun build(): EtsConfig = EtsConfigImpl(
            isEnabled = isEnabled,
            eventLifetimeDays = eventLifetimeDays.takeIf { it > 0 } ?: DEFAULT_EVENT_LIFETIME_DAYS,
            batchThresholdCount = batchThresholdCount.takeIf { it >= MIN_BATCH_THRESHOLD_COUNT }
                ?: DEFAULT_BATCH_THRESHOLD_COUNT,
            batchTimeThresholdSeconds = batchTimeThresholdSeconds.takeIf { it >= MIN_BATCH_TIME_THRESHOLD_SECONDS }
                ?: DEFAULT_BATCH_TIME_THRESHOLD_SECONDS,
            generalParamsSendingEnabled = generalParamsSendingEnabled,
        )
    }
}
