/*
 * Analytics provider that adds the current WebView package name and version to each event, looking
 * them up again on every call.
 */
package com.lorrafen.web.analytics.provider

import android.content.Context
import androidx.webkit.WebViewCompat
import com.lorrafen.analytics.event.Event
import com.lorrafen.analytics.provider.AnalyticsInfoProvider
import com.google.firebase.annotations.PublicApi

@PublicApi
class WebViewInfoProvider(private val context: Context) : AnalyticsInfoProvider {

    override fun attachToEvent(eventBuilder: Event.Builder) {
        val webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(context)
        // When no WebView package is found, both fields are still set, as empty strings.
        eventBuilder.set("webview_package", webViewPackageInfo?.packageName.orEmpty())
        eventBuilder.set("webview_version", webViewPackageInfo?.versionName.orEmpty())
    }

}
