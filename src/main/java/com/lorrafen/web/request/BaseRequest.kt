/*
 * Deprecated base for requests tied to one OkHttp client and one URL, whose subclasses build POST
 * or GET calls through the two helpers.
 */
package com.lorrafen.web.request

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.RequestBody

@Deprecated(message = "use com.lorrafen.web.request.Request instead")
open class BaseRequest protected constructor(protected val client: OkHttpClient, protected val url: String) {

    /**
     * By default FORCE_NETWORK skips the HTTP cache, so a caller must pass another CacheControl to
     * allow cached responses.
     */
    protected fun createPostRequest(requestBody: RequestBody,
                                    cacheControl: CacheControl = CacheControl.FORCE_NETWORK): okhttp3.Request {
        return okhttp3.Request.Builder()
                .url(url)
                .cacheControl(cacheControl)
                .post(requestBody)
                .build()
    }

    protected fun createGetRequest(cacheControl: CacheControl = CacheControl.FORCE_NETWORK): okhttp3.Request {
        return okhttp3.Request.Builder()
                .url(url)
                .cacheControl(cacheControl)
                .get()
                .build()
    }

}
