/*
 * Json builder setup enabling structured map keys, so maps keyed by non-primitive values can be
 * serialised.
 */
package com.velsavio.hubbleandroidsdk.event

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.JsonBuilder

@OptIn(ExperimentalSerializationApi::class)
internal object JsonConfigurator : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.allowStructuredMapKeys = true
    }
}
