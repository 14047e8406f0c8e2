/*
 * A request that runs on a supplied OkHttp client and returns a typed result.
 */
package com.lorrafen.web.request

import okhttp3.OkHttpClient
import java.io.IOException

interface Request<out T> {

    @Throws(IOException::class)
    suspend fun exec(client: OkHttpClient): RequestResult<T>

}
