/*
 * Wraps every Gson type adapter so that a failed read does not abort the whole parse. The error is
 * logged as an ad config failure, and also as a warning when web logging is enabled. The rest of
 * the failing JSON element is then skipped, and null takes its place. Writes pass to the delegate
 * unchanged. EasyGson registers this factory on every builder it creates.
 */
package com.lorrafen.config

import com.lorrafen.log.BaseLog
import com.lorrafen.web.log.WebLog
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.util.logging.Level

internal class InvalidTypeParserFactory : TypeAdapterFactory {

    /**
     * Shared by all adapters this factory creates, and created on the first failure.
     */
    private val logger: InvalidConfigLogger by lazy { InvalidConfigLogger() }

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>?): TypeAdapter<T> {
        // Passing this factory to getDelegateAdapter skips it during lookup, so the wrapper never
        // wraps itself and recurses.
        val delegateAdapter = gson.getDelegateAdapter(this, type)

        return object : TypeAdapter<T>() {

            override fun write(output: JsonWriter?, value: T) {
                delegateAdapter.write(output, value)
            }

            override fun read(input: JsonReader): T? {
                return try {
                    delegateAdapter.read(input)
                } catch (t: Throwable) {
                    logger.logAdConfigFailed(t.message)
                    val log: BaseLog = WebLog
                    if (log.isEnabled) {
                        log.logger.log(Level.WARNING, "Consuming error on config parsing: ${t.message}")
                    }
                    // Moves the reader past the failing element so the enclosing adapter can go on
                    // reading.
                    consumeAll(input)
                    return null
                }
            }

            // If the current element errors out, consume as many elements as it is needed to
            // continue parsing.
            private fun consumeAll(input: JsonReader) {
                // hasNext is false at a closing bracket or at the end of the document, so nothing
                // is consumed there.
                if (!input.hasNext()) return
                val token = input.peek()
                when {
                    token == JsonToken.STRING -> input.nextString()
                    token == JsonToken.BEGIN_ARRAY -> {
                        input.beginArray()
                        while (input.hasNext()) consumeAll(input)
                        input.endArray()
                    }
                    token == JsonToken.BEGIN_OBJECT -> {
                        input.beginObject()
                        while (input.hasNext()) consumeAll(input)
                        input.endObject()
                    }
                    token == JsonToken.END_ARRAY -> {
                        input.endArray()
                    }
                    token == JsonToken.END_OBJECT -> {
                        input.endObject()
                    }
                    token == JsonToken.NUMBER -> {
                        // Numbers are read as strings, so any numeric form is consumed without
                        // conversion.
                        input.nextString()
                    }
                    token == JsonToken.BOOLEAN -> {
                        input.nextBoolean()
                    }
                    token == JsonToken.NAME -> {
                        // A property name is consumed together with its value, which keeps the
                        // reader balanced.
                        input.nextName()
                        consumeAll(input)
                    }
                    token == JsonToken.NULL -> {
                        input.nextNull()
                    }
                }
            }
        }
    }
}
