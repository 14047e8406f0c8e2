/*
 * Moves settings out of an old SharedPreferences XML file. A subclass names the file in prefsName
 * and copies its values in migrateInternal. migrate looks for that file under the app's data
 * directory, opens it as SharedPreferences, runs migrateInternal, then deletes the file, so a
 * later call finds nothing and only logs.
 */
package com.lorrafen.settings

import android.content.Context
import android.content.SharedPreferences
import com.lorrafen.log.BaseLog
import java.io.File
import java.util.logging.Level

abstract class PrefsMigration(
    private val context: Context,
    private val log: BaseLog,
    private val tag: String = "[Migration]"
) {

    protected abstract val prefsName: String

    fun migrate() {
        val oldPrefsPath = "/data/data/${context.packageName}/shared_prefs/${prefsName}.xml"
        val oldPrefsFile = File(oldPrefsPath)
        if (oldPrefsFile.exists()) {
            if (log.isEnabled) {
                log.logger.log(Level.CONFIG, "$tag Old settings file for $prefsName found: migrating")
            }

            val sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            migrateInternal(sharedPrefs)
            // The file is deleted only after migrateInternal has read the old values.
            oldPrefsFile.delete()

            if (log.isEnabled) {
                log.logger.log(Level.FINE, "$tag Migration of $oldPrefsPath complete")
            }
        } else {
            if (log.isEnabled) {
                log.logger.log(Level.FINE, "$tag Old settings file for $prefsName not found")
            }
        }
    }

    protected abstract fun migrateInternal(oldPrefs: SharedPreferences)
}
