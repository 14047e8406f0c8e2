/*
 * Holds the app id, version, platform and optional extra tags that travel as the shared header of
 * each metrics batch.
 */
package com.velsavio.hubbleandroidsdk.datadog

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.velsavio.hubbleandroidsdk.datadog.GlobalParameters")
internal data class ClientInfo(
    val appId:String,
    val appVersion:String,
    val platform:String,
    val extraTags: List<DatadogClient.Tag> = emptyList(),
) {
    /**
     * Prints the serial name GlobalParameters, not the class name.
     */
    override fun toString(): String {
        return "GlobalParameters(appId=$appId, appVersion=$appVersion, platform=$platform, extraTags=$extraTags)"
    }
}
