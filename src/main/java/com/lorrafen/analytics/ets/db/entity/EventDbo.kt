/*
 * Maps one tracked event to a row of the events table; id defaults to 0 so Room generates it, and
 * isImmediate is stored as an integer column.
 */
package com.lorrafen.analytics.ets.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "events")
internal data class EventDbo(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0,

    @ColumnInfo(name = "time")
    val timestamp: Long,

    @ColumnInfo(name = "name")
    val name: String,

    @ColumnInfo(name = "payload_text")
    val payloadText: String,

    @ColumnInfo(name = "immediate_event")
    val isImmediate: Boolean
)
