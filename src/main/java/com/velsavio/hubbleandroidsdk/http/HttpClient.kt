/*
 * Wraps an OkHttp client that POSTs a string body with the given headers and reports the outcome
 * asynchronously through a callback. send builds the request and enqueues it with a
 * ResponseCallback. That callback turns both network failures and received responses into an
 * HttpResponse. An empty body with a null status means no response arrived, while any received
 * response carries its status code.
 */
package com.velsavio.hubbleandroidsdk.http

import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.logger.LogLevel
import java.io.IOException
import kotlin.io.use
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

internal class HttpClient {
    enum class ContentFormat(val mediaType: MediaType) {
        Json("application/json; charset=utf-8".toMediaType())
    }

    /**
     * One OkHttpClient per instance, so calls through the same HttpClient share its connection
     * pool and dispatcher.
     */
    private val client = OkHttpClient()

    fun send(
        content: String,
        type: ContentFormat,
        endpoint: String,
        headers: Map<String, String>,
        callback: (HttpResponse) -> Unit
    ) {
        try {
            client.newCall(
                buildRequest(
                    content = content,
                    type = type,
                    endpoint = endpoint,
                    headers = headers
                )
            )
                .enqueue(
                    ResponseCallback(
                        content = content,
                        callback = callback
                    )
                )
        } catch (ex: IllegalStateException) {
            Hubble.logger.log(
                LogLevel.ERROR,
               "Failed to post request with content  $content, IllegalStateException exception: ${ex.message}"
            )
            val response = HttpResponse(
                content = "",
                statusCode = null
            )
            callback(response)
        }
    }

    fun buildRequest(
        content: String,
        type: ContentFormat,
        endpoint: String,
        headers: Map<String, String>
    ): Request {
        // The endpoint must be a valid http or https URL, otherwise the builder throws
        // IllegalArgumentException, which send does not catch. The system property hubble.server
        // points the game maker's hosts at another server: https://<host>/<path> goes to
        // <hubble.server>/<host>/<path>.
        val requestBuilder: Request.Builder = Request.Builder()
            .url(url = System.getProperty("hubble.server")?.let { endpoint.replaceFirst("https://", "$it/") } ?: endpoint)
            .post(content.toRequestBody(type.mediaType))

        // addHeader appends rather than replaces, but map keys are unique, so each header name is
        // added once.
        headers.forEach { header ->
            requestBuilder.addHeader(
                name = header.key,
                value = header.value
            )
        }
        return requestBuilder.build()
    }

    /**
     * statusCode is null only when no HTTP response was received; 4xx and 5xx responses still
     * carry their code.
     */
    data class HttpResponse(
        val content: String,
        val statusCode: Int?
    )

    class ResponseCallback(
        private val content: String,
        private val callback: (HttpResponse) -> Unit
    ) : Callback {
        /**
         * OkHttp runs both callbacks on its own worker thread, not the caller's thread.
         */
        override fun onFailure(call: Call, e: IOException) {
            Hubble.logger.log(
                LogLevel.ERROR,
                "Failed to post request with content  $content, IOException exception: ${e.message}"
            )

            val response = HttpResponse(
                content = "",
                statusCode = null
            )

            callback(response)
        }

        override fun onResponse(call: Call, response: Response) {
            // The body is read fully into a string, or an empty string if absent, and use closes
            // the response after the callback returns.
            response.use {
                val responseString = response.body?.string() ?: ""

                val callbackContent = HttpResponse(
                    content = responseString,
                    statusCode = response.code
                )

                callback(callbackContent)
            }
        }
    }
}
