/*
 * Adds extra window flags, but only on devices whose ro.miui.notch system property reads 1.
 * applyFix checks that property first and only then sets the flags. Both the property read and the
 * flag call go through reflection and ignore failures, so a device without either API is left
 * unchanged.
 */
package com.lorrafen.ui

import android.view.Window

object XiaomiCutout {

    private const val PROP_MIUI_NOTCH = "ro.miui.notch"

    const val FLAG_MI_CUTOUT_OPEN = 256
    const val FLAG_MI_CUTOUT_PORTRAIT = 512
    const val FLAG_MI_CUTOUT_LANDSCAPE = 1024

    @JvmStatic
    @JvmOverloads
    fun applyFix(window: Window, flags: Int = FLAG_MI_CUTOUT_OPEN) {
        // A missing or unreadable property falls back to 0, which skips the flags.
        if (hasXiaomiCutout()) {
            tryAddExtraFlags(window, flags)
        }
    }

    /**
     * Has unavoidable camera cutout
     */
    private fun hasXiaomiCutout(): Boolean {
        return getIntSystemProperty(PROP_MIUI_NOTCH, 0) == 1
    }

    /**
     * Reads an integer system property via reflection on android.os.SystemProperties,
     * returning [defaultValue] on any failure.
     */
    private fun getIntSystemProperty(key: String, defaultValue: Int): Int {
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val method = systemProperties.getMethod("get", String::class.java)
            // A value that fails to parse as an integer throws here and is caught below, which
            // yields defaultValue.
            return (method.invoke(systemProperties, key) as String).toInt()
        } catch (_: Exception) {
            return defaultValue
        }
    }

    /**
     * Calls the hidden Window.addExtraFlags via reflection; failures are ignored.
     */
    private fun tryAddExtraFlags(window: Window, flags: Int) {
        try {
            // The method is looked up on every call; where it doesn't exist, getMethod throws and
            // the exception is ignored.
            val method = Window::class.java.getMethod("addExtraFlags", Int::class.java)
            method.invoke(window, flags)
        } catch (e: Exception) {
        }
    }
}
