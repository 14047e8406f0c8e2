/*
 * Defines the read-only settings for local event storage, batching and sending, plus a factory for
 * a configuration built entirely from builder defaults.
 */
package com.lorrafen.analytics.ets.config

interface EtsConfig {

    /**
     * Locally saved events older than this number of days are deleted
     */
    val eventLifetimeDays: Int

    /**
     * True if ets should be enabled
     */
    val isEnabled: Boolean

    /**
     * Events batch time sending threshold
     */
    val batchTimeThresholdSeconds: Long

    /**
     * Events batch count sending threshold
     */
    val batchThresholdCount: Int

    /**
     * True if sending general params to ets should be enabled
     */
    val generalParamsSendingEnabled: Boolean

    companion object {
        /**
         * Every field takes its builder default here.
         */
        fun empty(): EtsConfig = EtsConfigImpl.Builder().build()
    }
}
