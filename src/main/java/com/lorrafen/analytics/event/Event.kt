/*
 * Defines the event contract: a name, a Bundle of parameters and a creation timestamp, with
 * hasData true once the Bundle holds at least one key. send hands the event to a consumer, by
 * default the Analytics instance. Builder fills the Bundle through the shared setters and yields
 * an EventImpl.
 */
package com.lorrafen.analytics.event

import android.os.Bundle

import com.lorrafen.analytics.Analytics
import com.lorrafen.analytics.AnalyticsEventConsumer

/**
 * Class defines analytics event.
 */
interface Event {

    /**
     * Event name
     */
    val name: String

    /**
     * Bundle with event parameters
     */
    val data: Bundle

    /**
     * UTC timestamp, determines when the event was created.
     */
    val timestamp: Long

    /**
     * Check if event has data or not.
     */
    val hasData: Boolean
        get() = data.size() > 0

    /**
     * Show and handle event within [Analytics].
     * @param consumer Event consumer
     */
    fun send(consumer: AnalyticsEventConsumer = Analytics.getInstance()) {
        // The default argument is evaluated on each call, so Analytics.getInstance() runs only
        // when no consumer is passed.
        consumer.onEvent(this)
    }

    companion object {
        /**
         * Custom event builder.
         */
        fun build(name: Any, @BuilderRule block: Builder.() -> Unit = {}): Event =
            Builder(name.toString()).apply(block).build()
    }

    /**
     * Class defines event builder.
     */
    class Builder @JvmOverloads constructor(
        private val name: String,
        data: Bundle = Bundle()
    ) : BaseBuilderApi<Builder>(data) {

        /**
         * Build event from builder.
         * @return Event
         */
        fun build(): Event =
            EventImpl(name, data)

        override fun builder(): Builder = this
    }
}
