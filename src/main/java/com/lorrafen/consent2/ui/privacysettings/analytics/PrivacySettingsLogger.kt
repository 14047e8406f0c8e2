/*
 * Declares the sink for named analytics events with string-valued parameters raised by the privacy
 * settings screen.
 */
package com.lorrafen.consent2.ui.privacysettings.analytics

interface PrivacySettingsLogger {
    fun logEvent(eventName: String, params: Map<String, String>)
}
