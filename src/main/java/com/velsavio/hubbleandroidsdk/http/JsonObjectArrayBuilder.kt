/*
 * Adds each given JSON object, in list order, to a JsonArrayBuilder, so an instance can act as an
 * array-building lambda.
 */
package com.velsavio.hubbleandroidsdk.http

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObject

internal class JsonObjectArrayBuilder(private val jsonObjects: List<JsonObject>): Function1<JsonArrayBuilder, Unit> {
    override fun invoke(builder: JsonArrayBuilder) {
        jsonObjects.forEach(builder::add)
    }
}
