/*
 * Writes a Bundle as a JSON object of its keys; each value is written by Gson as its own type, so
 * numbers stay numbers and a nested Bundle becomes a nested object.
 */
package com.lorrafen.analytics.ets.utils

import android.os.Bundle
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class BundleSerializer : JsonSerializer<Bundle> {

    override fun serialize(src: Bundle, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonObject().apply {
            src.keySet().forEach { key ->
                @Suppress("DEPRECATION")
                add(key, context.serialize(src.get(key)))
            }
        }
    }
}
