/*
 * Removes the settings file of earlier tracker versions; none of its values is used any more.
 */
package com.lorrafen.analytics.ets.settings

import android.content.Context
import android.content.SharedPreferences
import com.lorrafen.analytics.ets.log.EtsTrackerLog
import com.lorrafen.settings.PrefsMigration

internal class EtsSettingsMigratorImpl(
    context: Context
) : PrefsMigration(context, EtsTrackerLog, "[EtsMigration]") {

    override val prefsName: String = "com.lorrafen.analytics.ets.ETS_SETTINGS"

    override fun migrateInternal(oldPrefs: SharedPreferences) = Unit
}
