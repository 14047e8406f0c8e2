/*
 * Combines an Event with EventInfo routing options into one object by delegating both interfaces
 * to the wrapped instances. The nested Builder collects the name and data through the shared
 * setters, plus services, the Adjust token and the gdpr, immediate and ml flags. build then wraps
 * them in EventImpl and EventInfoImpl. hasService lets callers check whether a given service id is
 * among the event's services.
 */
package com.lorrafen.analytics.event

import android.os.Bundle

import com.lorrafen.analytics.AnalyticsEventConsumer
import com.lorrafen.analytics.AnalyticsService

/**
 * Class defines analytics event.
 */
data class CustomEvent(
    @get:JvmName("getEvent") val event: Event,
    @get:JvmName("getEventInfo") val eventInfo: EventInfo
) : Event by event,
    EventInfo by eventInfo {

    // Default members are resolved against this event, not the wrapped one.
    override val hasData: Boolean
        get() = super<Event>.hasData

    /**
     * Calling the Event default rather than the delegate passes this CustomEvent to onEvent, so
     * the consumer receives the routing info along with the name and data.
     */
    override fun send(consumer: AnalyticsEventConsumer) {
        super<Event>.send(consumer)
    }

    /**
     * Check if event should be sent by selected service or not.
     * @param service Selected service
     */
    fun hasService(service: AnalyticsService?): Boolean =
        services.contains(service?.id)

    /**
     * Unlike Builder.build, this returns the result typed as Event, so callers need a cast to
     * reach the EventInfo members.
     */
    companion object {

        /**
         * Custom event builder.
         * @param name Event name
         */
        fun build(name: Any, @BuilderRule block: Builder.() -> Unit = {}): Event =
            Builder(name.toString()).apply(block).build()
    }

    /**
     * Event builder.
     * @param name Event name
     * @param data Bundle event data
     * @param services Set of services, which should trigger this event. By default event will be sent to all services.
     * @param adjustToken Adjust event token
     * @param gdprEvent Is this event required for GDPR compliance.
     * @param immediate Is this event should be sent immediately.
     * @param ml Is this event part of ML processing.
     */
    @Suppress("ConstructorParameterNaming")
    class Builder @JvmOverloads constructor(
        private val name: String,
        data: Bundle = Bundle(),
        private val services: MutableSet<String> = mutableSetOf(),
        private var adjustToken: String? = null,
        private var gdprEvent: Boolean = false,
        private var immediate: Boolean = false,
        private var ml: Boolean = false
    ) : BaseBuilderApi<Builder>(data) {

        /**
         * Send event to service.
         * By default event is sent to all services.
         */
        fun setService(service: String): Builder {
            // Replaces any services chosen earlier with this single one.
            return setServices(service)
        }

        /**
         * Send event to services.
         * By default event is sent to all services.
         */
        fun setServices(services: Set<String>): Builder {
            // Clearing first makes each call replace the set, so setServices("a", "b") followed by
            // setServices("c") leaves only "c".
            this.services.clear()
            this.services.addAll(services)
            return this
        }

        /**
         * Send event to services.
         * By default event is sent to all services.
         */
        fun setServices(vararg services: String): Builder {
            this.services.clear()
            this.services.addAll(services)
            return this
        }

        /**
         * Set this event to be a part of GDPR compliance.
         */
        fun setGdpr(gdprEvent: Boolean): Builder {
            this.gdprEvent = gdprEvent
            return this
        }

        /**
         * Set this event to be sent immediately.
         */
        fun setImmediate(immediate: Boolean): Builder {
            this.immediate = immediate
            return this
        }

        /**
         * Set this event to be a part of ML processing.
         */
        fun setMl(ml: Boolean): Builder {
            this.ml = ml
            return this
        }

        /**
         * Set Adjust token.
         */
        fun setAdjustToken(adjustToken: String?): Builder {
            this.adjustToken = adjustToken
            return this
        }

        /**
         * Build event from builder.
         * @return Event
         */
        fun build(): CustomEvent {
            // The name and Bundle go to the Event half and the routing options to the EventInfo
            // half, matching the two delegates of the class.
            return CustomEvent(
                EventImpl(name, data),
                EventInfoImpl(services, adjustToken, gdprEvent, immediate, ml)
            )
        }

        /**
         * Returning this lets the inherited set overloads chain into the Builder-specific setters,
         * as in set("level", 3).setImmediate(true).
         */
        override fun builder(): Builder = this
    }
}
