/*
 * Holds one event's name, JSON payload and schema metadata, stamped by default with a creation
 * time and a new identifier. Equality and hashing cover all five fields, so two contents with
 * equal payloads still differ unless their times and identifiers also match. Its timeCreated feeds
 * the newest-event age that Bulk.addEvent keeps.
 */
package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.StringBuilderFactory
import com.velsavio.hubbleandroidsdk.http.SchemaMetadata
import com.velsavio.hubbleandroidsdk.time.TimeSource
import kotlinx.serialization.Serializable

@Serializable
internal class Content(
    val name: String,
    val jsonContent: String,
    val schemaMetadata: SchemaMetadata,
    val timeCreated: Long = TimeSource.now(),
    val identifier: Identifier = Identifier(),
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Content) return false

        if (name != other.name) return false
        if (jsonContent != other.jsonContent) return false
        if (schemaMetadata != other.schemaMetadata) return false
        if (timeCreated != other.timeCreated) return false
        if (identifier != other.identifier) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + jsonContent.hashCode()
        result = 31 * result + schemaMetadata.hashCode()
        result = 31 * result + timeCreated.hashCode()
        result = 31 * result + identifier.hashCode()
        return result
    }

    override fun toString(): String {
        return StringBuilderFactory.create("Content(").apply {
            append("name=$name, ")
            append("jsonContent=$jsonContent, ")
            append("schemaMetadata=$schemaMetadata, ")
            append("timeCreated=$timeCreated, ")
            append("identifier=$identifier")
        }.append(")").toString()
    }
}
