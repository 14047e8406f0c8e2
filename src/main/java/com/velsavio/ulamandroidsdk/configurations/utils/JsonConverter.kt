/*
 * Both directions recurse. value walks a JsonElement down to maps, lists and primitives, and
 * element builds elements back from plain values. The two public functions apply these to each
 * item of an array or a list.
 */
package com.velsavio.ulamandroidsdk.configurations.utils

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Between JSON and plain values: objects are maps, arrays lists, and strings, numbers, booleans and
 * null stay as they are.
 */
internal object JsonConverter {
    fun fromJson(array: JsonArray): List<Any?> = array.map(::value)

    fun toJson(list: List<Map<String, Any>>): JsonArray = JsonArray(list.map(::element))

    private fun value(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonObject -> element.mapValues { value(it.value) }
        is JsonArray -> fromJson(element)
        is JsonPrimitive -> if (element.isString) element.content else element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull
    }

    /**
     * Map keys become strings through toString. Any other type, such as an enum, is written as its
     * toString text and reads back as a String.
     */
    private fun element(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to element(it.value) })
        is List<*> -> JsonArray(value.map(::element))
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}
