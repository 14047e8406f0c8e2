/*
 * Sets the User-Agent of every request to the app and the device:
 * "<package>/<version name> (Android <release>; <model>)".
 */
package com.lorrafen.web

import android.content.Context
import android.os.Build
import com.lorrafen.extensions.getVersionName
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(context: Context) : Interceptor {

    private val userAgent: String =
        "${context.packageName}/${context.getVersionName()} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
            .map { if (it == '\t' || it in '\u0020'..'\u007e') it else '?' }.joinToString("")

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
    }
}
