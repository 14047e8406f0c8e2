/*
 * Web client of the privacy settings page. It hands each link of the main frame to the overridable
 * shouldOverrideUrlLoading(url), and reports a failed load of the main frame through
 * onReceivedError(errorCode): the WebView error code for connection failures, the HTTP status for
 * error responses.
 */
package com.lorrafen.consent2.ui.privacysettings

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

internal open class PrivacySettingsWebClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return shouldOverrideUrlLoading(request.url.toString())
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError) {
        if (request?.isForMainFrame == true) {
            onReceivedError(error.errorCode)
        }
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
        if (request?.isForMainFrame == true) {
            onReceivedError(errorResponse.statusCode)
        }
    }

    /**
     * @return true if the page should not load [url] itself
     */
    open fun shouldOverrideUrlLoading(url: String): Boolean = false

    open fun onReceivedError(errorCode: Int) {}
}
