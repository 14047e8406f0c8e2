/*
 * Adapts WebView callbacks for the consent browser by handing mailto and tel links to other apps
 * and turning load failures into a BrowserErrorType passed to the abstract onError that subclasses
 * implement. Ordinary links return false from shouldOverrideUrlLoading, so the WebView goes on
 * loading them itself. Connection and HTTP failures count only when they hit the main frame, so a
 * failed image or script leaves the page usable, while every SSL error is reported.
 */
package com.lorrafen.consent2.ui.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lorrafen.consent2.log.ConsentLog

import java.util.logging.Level

private const val TAG = "[BrowserWebClient]"

internal abstract class BrowserWebClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
        return processUrl(webView.context, request.url.toString())
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError) {
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.WARNING, "$TAG onReceivedError:${error.errorCode}")
        }
        // A null request compares as not true here, so the error is then only logged.
        if (request?.isForMainFrame == true) {
            onError(BrowserErrorType.CONNECTION_ERROR)
        }
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        if (ConsentLog.isEnabled) {
            ConsentLog.logger.log(Level.WARNING, "$TAG onReceivedHttpError")
        }
        if (request?.isForMainFrame == true) {
            onError(BrowserErrorType.HTTP_ERROR)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        onError(BrowserErrorType.SSL_ERROR)
    }

    private fun processUrl(context: Context, url: String): Boolean {
        return try { when {
            // Returning true tells the WebView the link was handled elsewhere, so it never tries
            // to load a mail or dial URI inside the page.
            url.startsWith("mailto:") -> {
                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                true
            }
            url.startsWith("tel:") -> {
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                true
            }
            else -> false
        } } catch (e: ActivityNotFoundException) {
            onError(BrowserErrorType.NO_EXTERNAL_APP_FOUND)
            true
        }
    }

    abstract fun onError(errorType: BrowserErrorType)
}
