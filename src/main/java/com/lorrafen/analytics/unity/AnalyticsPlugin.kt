/*
 * Exposes analytics to Unity as static functions. Events arrive with their parameters as a JSON
 * string, which is parsed and attached before sending. Property setting and removal go straight to
 * the shared analytics instance.
 */
package com.lorrafen.analytics.unity

import com.lorrafen.analytics.Analytics
import com.lorrafen.analytics.AnalyticsApi
import com.lorrafen.analytics.event.Event
import com.lorrafen.unity.UnityCallable
import com.lorrafen.unity.UnityParams

/**
 * Unity Analytics plugin API.
 */
@UnityCallable
object AnalyticsPlugin {

    /**
     * Looked up once when the object is first used, so every Unity call reaches the same instance.
     */
    private val analytics: AnalyticsApi = Analytics.getInstance()

    /**
     * Send new [Event] JSON params.
     *
     * @param eventName Event name
     * @param params Optional parameters map, serialized to String JSON.
     */
    @UnityCallable
    @JvmStatic
    fun AnalyticsSendEvent(eventName: String, params: String) {
        val unityParams = UnityParams.parse(params, "couldn't parse Event params")

        // The event carries the string-valued parameters that were parsed from the JSON.
        Event.Builder(eventName)
            .set(unityParams.stringParams)
            .build()
            .send(analytics)
    }

    /**
     * Sets property field with the given [key] and [value].
     */
    @UnityCallable
    @JvmStatic
    fun AnalyticsSetProperty(key: String, value: String?) {
        analytics.setProperty(key, value)
    }

    /**
     * Removes property of the given [key].
     */
    @UnityCallable
    @JvmStatic
    fun AnalyticsRemoveProperty(key: String) {
        analytics.removeProperty(key)
    }
}
