/*
 * Wraps a string identifier, which Hubble generates fresh on each construction unless one is
 * passed in, and compares and hashes only by that string.
 */
package com.velsavio.hubbleandroidsdk.event

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.StringBuilderFactory
import kotlinx.serialization.Serializable

@Serializable
internal class Identifier(val identifier: String = Hubble.generateUniqueIdentifier()) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Identifier) return false

        if (identifier != other.identifier) return false

        return true
    }

    override fun hashCode(): Int {
        // Reuses the string's hash, so equal identifiers always hash alike, matching equals.
        return identifier.hashCode()
    }

    override fun toString(): String {
        return StringBuilderFactory.create("Identifier(").apply {
            append("identifier=$identifier")
        }.append(")").toString()
    }
}
