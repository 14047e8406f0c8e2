/*
 * Groups event contents under one key and identifier, and tracks the creation time of the newest
 * one added. Equality and hashing use only the key, identifier and retry counter, so bulks holding
 * different events can compare equal.
 */
package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.StringBuilderFactory
import kotlinx.serialization.Serializable

@Serializable
internal class Bulk(
    val key: EventKey,
    val identifier: Identifier = Identifier(),
    var retryCounter: Int = 0,
) {

    val events: MutableList<Content> = mutableListOf()

    // Creation time of the newest event added to this bulk
    var contentAge: Long = 0L

    fun addEvent(content: Content) {
        events.add(content)
        // Keeps the maximum rather than the last value: adding events created at 100 and then at
        // 50 leaves contentAge at 100.
        if (contentAge < content.timeCreated) contentAge = content.timeCreated
    }

    fun merge(bulk: Bulk) {
        // Checks equality, not identity, so any bulk with a matching key, identifier and retry
        // counter is skipped. This also avoids appending to a list while iterating it.
        if (this == bulk) return

        bulk.events.forEach { addEvent(it) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Bulk) return false

        if (key != other.key) return false
        if (identifier != other.identifier) return false
        if (retryCounter != other.retryCounter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + identifier.hashCode()
        result = 31 * result + retryCounter.hashCode()
        return result
    }

    override fun toString(): String {
        return StringBuilderFactory.create("Bulk(").apply {
            append("key=$key")
            append(", ")
            append("identifier=$identifier")
            append(", ")
            append("retryCounter=$retryCounter")
        }.append(")").toString()
    }
}
