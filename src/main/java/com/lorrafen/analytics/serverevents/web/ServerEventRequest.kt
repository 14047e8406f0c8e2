/*
 * Fetches server-defined events over HTTP as a Single that runs on the io scheduler. The request
 * sends the advertising id, bundle id and platform as headers and bypasses the cache. A missing
 * advertising id fails the Single before any call is made.
 */
package com.lorrafen.analytics.serverevents.web

import com.lorrafen.analytics.serverevents.web.dto.ServerEventsDto
import com.lorrafen.web.utils.DeviceInfo
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

class ServerEventRequest(
    private val client: OkHttpClient,
    private val deviceInfo: DeviceInfo,
    private val gson: Gson = Gson()
) {

    fun exec(): Single<ServerEventsDto> {
        return Single.create<ServerEventsDto> { emitter ->

            val advertisingId = deviceInfo.advertisingId

            if (advertisingId == null) {
                emitter.onError(RuntimeException("Can't load server events: advertisingId is null"))
                return@create
            }

            val request = Request.Builder()
                // The system property server.events.server (e.g. a local test server) replaces the host.
                .url("${System.getProperty("server.events.server", "https://events-host.example")}/events?revision=1")
                .addHeader("X-Easy-advertising-id", advertisingId)
                .addHeader("X-Easy-bundle-id", deviceInfo.bundleId)
                .addHeader("X-Easy-platform", "android")
                .cacheControl(CacheControl.FORCE_NETWORK)
                .get()
                .build()

            // This call blocks the thread, which is why the Single is subscribed on the io
            // scheduler.
            val response = client.newCall(request).execute()

            // Unreadable or malformed responses fall back to an empty event list
            val result = runCatching {
                response.use {
                    // A missing body becomes an empty string, and Gson returns null for empty
                    // input. So an absent body also ends in the empty list below.
                    gson.fromJson(it.body?.string() ?: "", ServerEventsDto::class.java)
                }
            }.getOrNull()

            emitter.onSuccess(result ?: ServerEventsDto(emptyList()))
        }.subscribeOn(Schedulers.io())
    }
}
