/*
 * Converts Event objects to and from Gson JSON shaped as a "name" string plus an optional "params"
 * object. serialize writes the name and copies each bundle value as its string form, and deserialize
 * rebuilds the event through Event.build, setting each params entry back as a string, so any value
 * comes back as a string after a round trip.
 */
package com.lorrafen.analytics.event

import com.lorrafen.PublicApi
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

@PublicApi
class EventAdapter : JsonSerializer<Event>, JsonDeserializer<Event> {

    override fun serialize(src: Event, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return JsonObject().apply {
            addProperty("name", src.name)

            // The params object is left out for events without data, and deserialize then builds
            // an event with no data.
            if (src.hasData) {
                add("params", JsonObject().apply {
                    src.data.keySet().forEach { key ->
                        addProperty(key, src.data.get(key)?.toString())
                    }
                })
            }
        }
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Event {
        return json.asJsonObject.run {
            Event.build(getAsJsonPrimitive("name").asString) {
                if (has("params")) {
                    // Each entry value is read with asString, so params must hold primitives.
                    getAsJsonObject("params").entrySet().forEach { (key, value) ->
                        set(key, value.asString)
                    }
                }
            }
        }
    }
}
