/*
 * Adds the euid to outgoing OkHttp requests whose host ends with lorrafen.com, rebuilding the
 * request with that header before passing it down the chain. Requests to other hosts go through
 * unchanged.
 */
package com.lorrafen.web

import com.lorrafen.identification.Identification
import com.lorrafen.identification.IdentificationApi
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class IdentificationRequestInterceptor(
    private val identification: IdentificationApi = Identification.getInstance()
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        if (request.isLorraFenRequest()) {
            request = request.newBuilder().apply {
                addHeaderIfNotEmpty(HEADER_EUID, identification.euid)
            }.build()
        }

        return chain.proceed(request)
    }

    /**
     * This is a plain suffix match, so every subdomain counts.
     */
    private fun Request.isLorraFenRequest(): Boolean = url.host.endsWith("lorrafen.com")

    private fun Request.Builder.addHeaderIfNotEmpty(name: String, value: String?) {
        // A null or empty euid leaves the request without the header.
        if (!value.isNullOrEmpty()) {
            header(name, value)
        }
    }

}
