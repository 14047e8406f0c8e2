/*
 * Counts sessions in shared preferences twice, once overall and once for the current version name,
 * so each new version counts from zero.
 */
package com.lorrafen.lifecycle.session

import android.content.Context
import androidx.core.content.edit
import com.lorrafen.extensions.getVersionName
import com.lorrafen.extensions.prefs

/**
 * Serves information about sessions.
 */
internal class SessionSettings(context: Context) {

    private val appVersion = context.getVersionName()
    private val prefs = context.prefs("KVJ5VpNVXuKEA2pL")

    private var totalSessionCount: Int
        get() = prefs.getInt("wemkePJ82HMtV4dE", 0)
        set(value) = prefs.edit {
            putInt("wemkePJ82HMtV4dE", value)
        }

    /**
     * Uses the same key as the total with the version name appended, which gives a separate stored
     * entry per version.
     */
    private var versionSessionCount: Int
        get() = prefs.getInt("wemkePJ82HMtV4dE$appVersion", 0)
        set(value) = prefs.edit {
            putInt("wemkePJ82HMtV4dE$appVersion", value)
        }

    fun getSessionCount(): Pair<Int, Int> =
        Pair(totalSessionCount, versionSessionCount)

    /**
     * Increments session count for app version and total.
     * @return current (total, version) session count.
     */
    fun incrementSessionCount(): Pair<Int, Int> {
        // Each ++ reads the preference, adds one and writes it back. On a first run both counters
        // go from 0 to 1, so the result is (1, 1).
        totalSessionCount++
        val total = totalSessionCount
        versionSessionCount++
        val version = versionSessionCount

        return Pair(total, version)
    }
}
