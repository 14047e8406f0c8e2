/*
 * Migrates the database from version 1 to 2 by rebuilding the events table in the version 2 layout
 * while keeping every row and its id.
 */
@file:JvmName("EventDboKt")

package com.lorrafen.analytics.ets.db.entity

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("""CREATE TABLE IF NOT EXISTS `events_new` (
    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
    `time` INTEGER NOT NULL, 
    `name` TEXT NOT NULL, 
    `payload_text` TEXT NOT NULL, 
    `immediate_event` INTEGER NOT NULL
)""")
        // Rows must be copied before the old table is dropped, and the rename comes last so that
        // the name events is free.
        database.execSQL("""INSERT INTO `events_new` (`id`, `time`, `name`, `payload_text`, `immediate_event`) 
    SELECT `id`, `time`, `name`, `payload_text`, `immediate_event` FROM `events`""")
        database.execSQL("DROP TABLE `events`")
        database.execSQL("ALTER TABLE `events_new` RENAME TO `events`")
    }
}
