package com.lorrafen.analytics

import com.lorrafen.PublicApi

/**
 * Analytics manager.
 * Register consumers, send events.
 */
@PublicApi
interface AnalyticsApi : AnalyticsEventConsumer {

    /**
     * Sets key-value property to all future analytics events.
     * If property with specified key already exists, value will be overwritten.
     *
     * @param key Property key
     * @param value Property value
     */
    fun setProperty(key: String, value: Any?)

    /**
     * Removes key-value property from all future analytics events by specified key.
     * If property with specified key does not exist, does nothing
     *
     * @param key Key to remove
     */
    fun removeProperty(key: String)

    /**
     * Subscribe [consumer] for cached events then all future emitted events.
     */
    fun registerConsumer(consumer: AnalyticsEventConsumer)

    /**
     * Subscribe [consumers] for cached events then all future emitted events.
     */
    fun registerConsumers(consumers: Set<AnalyticsEventConsumer>)

}
