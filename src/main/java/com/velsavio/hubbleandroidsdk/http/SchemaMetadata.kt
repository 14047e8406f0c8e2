/*
 * Serializable pair of a schema name and version, both kept as strings.
 */
package com.velsavio.hubbleandroidsdk.http

import kotlinx.serialization.Serializable

@Serializable
data class SchemaMetadata(
    val name: String,
    val version: String
)
