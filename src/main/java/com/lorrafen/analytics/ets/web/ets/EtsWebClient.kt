/*
 * Posts stored events to the tracker and reduces each outcome to an EtsProcessResult status. One
 * event goes as a JSON object to the track endpoint and a batch as a JSON array to the pack
 * endpoint, both with the app id header. Calls run synchronously on a copy of the shared client.
 */
package com.lorrafen.analytics.ets.web.ets

import com.lorrafen.analytics.ets.domain.EtsProcessResult
import com.lorrafen.analytics.ets.log.EtsTrackerLog
import com.lorrafen.analytics.ets.web.WebClient
import com.lorrafen.analytics.ets.web.WebRequest
import com.lorrafen.log.BaseLog
import com.lorrafen.web.ConnectionManager
import com.lorrafen.web.GzipRequestInterceptor

import java.util.logging.Level

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * The tracker's server; the system property ets.server (e.g. a local test server) replaces it.
 */
private val ETS_SERVER = System.getProperty("ets.server", "https://tracker.example")
private val ETS_URL_TRACK = "$ETS_SERVER/track"
private val ETS_URL_PACK = "$ETS_SERVER/pack"

private val MEDIA_TYPE_JSON = "application/json".toMediaType()

/**
 * Values returned by sendRequest: OK for any answered request in the accepted code range, ERROR
 * for everything else.
 */
private const val STATUS_CODE_ERROR = 4
private const val STATUS_CODE_OK = 0

internal class EtsWebClient(
    private val appId: String,
    connectionManager: ConnectionManager,
    private val eventDboSerializer: EtsEventDboSerializer = EtsEventDboSerializer()
) : WebClient {

    /**
     * Built on first use, so the shared client is cloned only once a request is sent; the copy
     * keeps its settings and adds the gzip interceptor.
     */
    private val client: OkHttpClient by lazy {
        connectionManager.client.newBuilder()
            .addInterceptor(GzipRequestInterceptor())
            .build()
    }

    /**
     * @return One of [EtsProcessResult] statuses.
     */
    @EtsProcessResult
    override fun sendRequest(request: WebRequest): Int {
        val okRequest = when (request) {
            is WebRequest.SingleEvent -> createSingleEventRequest(request)
            is WebRequest.BatchEvent -> createBatchEventRequest(request)
        }

        val response: Response

        try {
            // execute blocks the calling thread; any exception is logged when logging is on and
            // becomes the error status instead of propagating.
            response = client.newCall(okRequest).execute()
        } catch (e: Exception) {
            val log: BaseLog = EtsTrackerLog
            if (log.isEnabled) {
                log.logger.log(Level.FINE, "Error on sendRequest: ${e.message}")
            }
            return STATUS_CODE_ERROR
        }

        // Client errors count as OK, so a 400 returns 0 while a 503 or a 1xx code returns 4.
        return response.use { if (it.isSuccess()) STATUS_CODE_OK else STATUS_CODE_ERROR }
    }

    private fun createSingleEventRequest(request: WebRequest.SingleEvent): Request {
        val builder = Request.Builder()
            .post(eventDboSerializer.serialize(request.event).toRequestBody(MEDIA_TYPE_JSON))
            .url(ETS_URL_TRACK)
            .header("x-easy-appid", appId)

        // An empty adid leaves the header out rather than sending a blank value.
        if (request.adid.isNotEmpty()) {
            builder.header("x-easy-adid", request.adid)
        }

        return builder.build()
    }

    private fun createBatchEventRequest(request: WebRequest.BatchEvent): Request {
        val builder = Request.Builder()
            .post(eventDboSerializer.serialize(request.events).toRequestBody(MEDIA_TYPE_JSON))
            .url(ETS_URL_PACK)
            .header("x-easy-appid", appId)

        if (request.adid.isNotEmpty()) {
            builder.header("x-easy-adid", request.adid)
        }

        return builder.build()
    }

    private fun Response.isSuccess(): Boolean = code in 200..499
}
