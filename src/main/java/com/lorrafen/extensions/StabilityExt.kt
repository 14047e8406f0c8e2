/*
 * Disrupts the running process on demand: it can block the main thread, throw an arithmetic
 * exception, send a signal to its own process or crash a WebView renderer, and it can also enable
 * WebView debugging.
 */
package com.lorrafen.extensions

import android.content.Context
import android.os.Process
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Random
import java.util.concurrent.TimeUnit

fun anr(delay: Long = 2L) {
    // nextInt(30) yields 0 to 29 and is raised to at least 5, so the block lasts 5 to 29 seconds;
    // for example, 3 becomes 5.
    val timeoutInSec = Random().nextInt(30).coerceAtLeast(5)
    Completable.timer(delay, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete { Completable.timer(timeoutInSec.toLong(), TimeUnit.SECONDS).blockingAwait() }
        .subscribe()
}

fun crash() {
    @Suppress("DIVISION_BY_ZERO")
    val i = 1 / 0
}

fun sendSignal(signal: Int = 5) {
    Process.sendSignal(Process.myPid(), signal)
}

fun crashWebView(context: Context) {
    val webView = WebView(context)
    webView.webViewClient = object : WebViewClient() {
        // Returning true tells WebView that losing the renderer was handled, so the app process
        // survives it.
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            return true
        }
    }
    webView.loadUrl("chrome://crash")
}

/**
 * Enables debugging for this process of [android.webkit].
 */
fun enableWebViewDebugging() {
    WebView.setWebContentsDebuggingEnabled(true)
}
