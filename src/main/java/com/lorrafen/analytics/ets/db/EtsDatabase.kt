/*
 * Declares the Room database at schema version 2, holding the single events table from EventDbo,
 * reached through eventsDaoInternal.
 */
package com.lorrafen.analytics.ets.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.lorrafen.analytics.ets.db.dao.EventsDaoInternal
import com.lorrafen.analytics.ets.db.entity.EventDbo

@Database(
    entities = [EventDbo::class],
    version = 2
)
internal abstract class EtsDatabase : RoomDatabase() {
    abstract fun eventsDaoInternal(): EventsDaoInternal
}
