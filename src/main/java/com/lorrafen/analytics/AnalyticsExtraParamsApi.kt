package com.lorrafen.analytics

import com.lorrafen.ModulesApi

/**
 * Analytics extra params provider.
 * Allows to set and remove custom property to with [AnalyticsService.id]
 */
@ModulesApi
interface AnalyticsExtraParamsApi {

    /**
     * Sets [AnalyticsService] key-value property to all future analytics events in service specified by analyticsService param.
     * If property with specified key already exists, value will be overwritten.
     *
     * @param analyticsService Service that should send event with extra props.
     * @param key Property key.
     * @param value Property value.
     */
    fun setProperty(analyticsService: AnalyticsService, key: String, value: Any?)

    /**
     * Removes [AnalyticsService] key-value property from all future analytics events in service specified by analyticsService param by specified key.
     * If property with specified key does not exist, does nothing
     *
     * @param analyticsService Service that should send event with extra props.
     * @param key Key to remove
     */
    fun removeProperty(analyticsService: AnalyticsService, key: String)
}
