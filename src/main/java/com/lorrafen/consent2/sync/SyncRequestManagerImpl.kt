/*
 * Posts a consent sync request with OkHttp and turns the reply into a flat map. sendSyncRequest
 * runs the blocking call inside Single.create, using getUrl for the host and getRequestBody for
 * the Gson-serialized DTO. A following map step checks the status and pulls one JSON section out
 * through jsonObjectToMap. All work runs on the IO scheduler, and every failure ends as an error
 * of the Single.
 */
package com.lorrafen.consent2.sync

import android.content.Context
import com.lorrafen.consent2.sync.dto.SyncRequestDto
import com.lorrafen.consent2.utils.ConsentHostUtils
import com.lorrafen.web.ConnectionManagerApi
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

internal class SyncRequestManagerImpl(
    private val context: Context,
    private val connectionManager: ConnectionManagerApi,
    private val gson: Gson
) : SyncRequestManager {

    override fun sendSyncRequest(
        instanceId: String,
        adid: String,
        easyAppId: String,
        dto: SyncRequestDto,
        sessionNum: Int,
        gppSid: String
    ): Single<Map<String, Any?>> {
        // runCatching routes every thrown exception, including the offline one, to emitter.onError
        // so subscribers receive an error instead of a crash.
        return Single.create<Response> { emitter ->
            runCatching {
                if (connectionManager.isNetworkAvailable()) {
                    connectionManager.client.newCall(
                        Request.Builder().apply {
                            header(HEADER_INSTANCE_ID, instanceId)
                            header(HEADER_AD_ID, adid)
                            header(HEADER_EASY_APP_ID, easyAppId)
                            header(HEADER_MODULE_VER, "5.5.0")
                            header(HEADER_MODULE_TYPE, "streamA")
                            header(HEADER_X_EASY_SESSION, sessionNum.toString())
                            // An empty gppSid leaves the GPP header off entirely instead of
                            // sending a blank value.
                            if (gppSid.isNotEmpty()) {
                                header(HEADER_X_EASY_IABGPP_GPPSID, gppSid)
                            }
                        }
                            .url(getUrl())
                            .post(getRequestBody(dto))
                            .build()
                    )
                        .execute()
                } else {
                    throw Exception("Network not available")
                }
            }.onSuccess { emitter.onSuccess(it) }
                .onFailure { emitter.onError(it) }
        }
            .map { response ->
                if (response.isSuccessful) {
                    // A missing body becomes an empty string, which JSONObject rejects, so it also
                    // ends as the invalid-JSON error.
                    val body = response.body?.string() ?: ""
                    // Example: body {"consent_ads":{"a":1}} yields a map with a=1, while a body
                    // without consent_ads throws here and is reported with the raw body.
                    try {
                        val jsonObject = JSONObject(body)
                            .getJSONObject(SECTION_NAME)
                        jsonObjectToMap(jsonObject)
                    } catch (e: Exception) {
                        throw Exception("Response (Invalid JSON): $body")
                    }
                } else {
                    response.close()
                    throw Exception("Response{code=${response.code}, message=${response.message}}")
                }
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Copies only top-level keys, so nested objects stay JSONObject or JSONArray and a JSON null
     * stays JSONObject.NULL rather than Kotlin null.
     */
    private fun jsonObjectToMap(jsonObject: JSONObject): Map<String, Any?> {
        val map: MutableMap<String, Any?> = mutableMapOf()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = jsonObject.get(key)
            map[key] = value
        }

        return map
    }

    /**
     * Runs inside the create block, so a malformed host makes toHttpUrl throw and the Single
     * fails.
     */
    private fun getUrl() = ConsentHostUtils.getAppliesUrl(context).toHttpUrl()

    private fun getRequestBody(dto: SyncRequestDto) = gson.toJson(dto, SyncRequestDto::class.java)
        .toRequestBody(CONTENT_TYPE_APPLICATION_JSON.toMediaTypeOrNull())
}
