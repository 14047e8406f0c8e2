/*
 * Reads JsonObject members for config parsing. A member that is absent or of the wrong kind gives
 * null or a default instead of a typed value.
 */
package com.lorrafen.config.extensions

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

internal fun JsonObject.getOrNull(memberName: String): JsonObject? {
    return if (has(memberName)) {
        get(memberName) as? JsonObject
    } else {
        null
    }
}

internal fun JsonObject.getIntOrDefault(memberName: String, default: Int = 0): Int {
    return if (has(memberName)) {
        asIntOrNull(memberName) ?: default
    } else default
}

internal fun JsonObject.asJsonArrayOrNull(name: String): JsonArray? {
    // The safe cast yields null for a missing member, a JSON null, or a value that is not an
    // array.
    return get(name) as? JsonArray
}

internal fun JsonObject.asIntOrNull(name: String): Int? {
    // runCatching turns a primitive that cannot be read as a number, such as a non-numeric string,
    // into null.
    return runCatching { (get(name) as? JsonPrimitive)?.asInt }
        .getOrNull()
}

internal fun JsonObject.asBooleanOrNull(name: String): Boolean? {
    return (get(name) as? JsonPrimitive)?.asBoolean
}

internal fun JsonObject.asStringOrNull(name: String): String? {
    return (get(name) as? JsonPrimitive)?.asString
}

internal fun JsonObject.asFloatOrNull(name: String): Float? {
    return runCatching { (get(name) as? JsonPrimitive)?.asFloat }
        .getOrNull()
}

internal fun JsonObject.asLongOrNull(name: String): Long? {
    return runCatching { (get(name) as? JsonPrimitive)?.asLong }
        .getOrNull()
}
