package com.lorrafen.web

import com.lorrafen.identification.Identification
import com.lorrafen.identification.IdentificationApi

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Passes every response through unchanged. For responses whose request host ends in
 * lorrafen.com, it hands any x-easy-euid header value to IdentificationApi.euid.
 */
internal class EuidResponseInterceptor(
    private val identification: IdentificationApi = Identification.getInstance()
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // If the header is absent, the euid is not set.
        if (response.shouldExtractEuid()) {
            response.header("x-easy-euid")?.let {
                identification.euid = it
            }
        }
        return response
    }

    private fun Response.shouldExtractEuid(): Boolean {
        return request.url.host.endsWith("lorrafen.com")
    }
}
