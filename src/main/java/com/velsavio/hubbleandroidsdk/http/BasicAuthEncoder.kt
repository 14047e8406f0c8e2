/*
 * Joins the API key and secret with a colon and Base64-encodes their UTF-8 bytes as one unwrapped
 * line, for a token header.
 */
package com.velsavio.hubbleandroidsdk.http

import android.util.Base64
import kotlin.text.Charsets

internal class BasicAuthEncoder {
    fun encodeCredentials(apiKey: String, secretKey: String): String {
        val credentials = "$apiKey:$secretKey"
        val encodedBytes = Base64.encodeToString(
            credentials.toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP
        )
        return encodedBytes
    }
}
