/*
 * Downloads the event config CSV for an app id and app version as a Single that emits the raw
 * response text. The stored ETag is sent as If-None-Match, and any new ETag from a successful
 * reply is saved. An unchanged config therefore comes back as 304 and fails the Single instead of
 * sending the body again.
 */
package com.lorrafen.analytics.csv

import android.content.Context
import com.lorrafen.extensions.isNotNullOrEmpty
import com.lorrafen.web.BaseRequestManager
import com.lorrafen.web.ConnectionManager
import io.reactivex.Single
import okhttp3.Request

internal class EventInfoRequestManager(context: Context,
                                       connectionManager: ConnectionManager,
                                       private val appVersion: String,
                                       private val settings: EventInfoSettings
) : BaseRequestManager(context, connectionManager) {

    fun makeRequest(easyAppId: String): Single<String> {
        // The HTTP call runs synchronously inside create, so it blocks whichever thread
        // subscribes.
        return Single.create { emitter ->
            if (easyAppId.isEmpty()) {
                emitter.onError(Throwable("EasyAppId is missing"))
                return@create
            }

            val config = connectionManager.client
            val builder = Request.Builder()
                .url(getEndpoint(easyAppId))

            settings.eventInfoConfigETag?.let { etag ->
                if (etag.isNotNullOrEmpty()) {
                    builder.header("If-None-Match", etag)
                }
            }

            // A network failure thrown by execute() inside create reaches subscribers through the
            // Single's error path.
            val response = config.newCall(builder.build()).execute()
            if (response.isSuccessful) {
                // The ETag is saved only when the server sends one; otherwise the earlier ETag
                // stays for the next request.
                val responseETag = response.header("ETag")
                if (responseETag != null) {
                    settings.eventInfoConfigETag = responseETag
                }
                // A missing body yields an empty string rather than an error.
                emitter.onSuccess(response.body?.string() ?: "")
            } else if (response.code == 304) {
                // A 304 means the saved config is still current, and callers receive it as an
                // error with the message "not changed".
                response.close()
                emitter.onError(Throwable("not changed"))
            } else {
                emitter.onError(Throwable(response.body?.string()))
            }
        }
    }

    /**
     * The system property analytics.events.server (e.g. a local test server) replaces the host.
     */
    private fun getEndpoint(easyAppId: String): String =
        "${System.getProperty("analytics.events.server", "https://analytics-events.example")}/$easyAppId/$appVersion/config.csv"
}
