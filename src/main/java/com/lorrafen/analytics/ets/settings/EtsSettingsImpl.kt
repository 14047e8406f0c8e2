/*
 * Runs the migration of the old settings file when created.
 */
package com.lorrafen.analytics.ets.settings

import android.content.Context
import com.lorrafen.settings.PrefsMigration

internal class EtsSettingsImpl(
    context: Context,
    migration: PrefsMigration
) : EtsSettings {

    init {
        migration.migrate()
    }
}
