/*
 * Keeps the analytics module's settings in its own shared-preferences file.
 */
package com.lorrafen.analytics.settings

import android.content.Context
import androidx.core.content.edit
import com.lorrafen.analytics.csv.EventInfoSettings
import com.lorrafen.extensions.prefs

internal class AnalyticsSettings(context: Context) : EventInfoSettings {

    /**
     * All three values share this one preferences file.
     */
    private val prefs = context.prefs("com.lorrafen.analytics.ANALYTICS_SETTINGS")

    /**
     * A value that was never stored reads as an empty string, never null.
     */
    override var eventInfoConfig: String
        get() = prefs.getString("eventInfoConfig", null) ?: ""
        set(value) = prefs.edit { putString("eventInfoConfig", value) }

    /**
     * This is null until it is first set; storing null through putString removes the key.
     */
    override var eventInfoConfigAppVersion: String?
        get() = prefs.getString("eventInfoConfigAppVersion", null)
        set(value) = prefs.edit { putString("eventInfoConfigAppVersion", value) }

    /**
     * Each set goes through edit, which by default applies the change asynchronously.
     */
    override var eventInfoConfigETag: String?
        get() = prefs.getString("eventInfoConfigETag", null)
        set(value) = prefs.edit { putString("eventInfoConfigETag", value) }
}
