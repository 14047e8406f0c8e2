/*
 * Opens the terms from the consent module in its browser screen. It checks that the screen loads
 * the publisher's terms URL, and that a failed load shows an error view with a retry. Retrying
 * loads the page again, and a finished load hides the error. The web view's client is driven by
 * hand through its shadow, since nothing loads pages for real.
 */
package com.velsavio.easybraincmp

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.R
import com.lorrafen.consent2.ui.browser.BrowserFragment
import com.lorrafen.consent2.ui.consent.ConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The host base class starts the game, follows the started screens and reads their shown texts.
 */
class BrowserScreenTest : ConsentScreensTest() {

    /** The main frame's request for [url]. */
    private fun request(url: String) = object : WebResourceRequest {
        // A plain main-frame GET for the URL that failed, so the client's error handler gets a
        // complete request.
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun theTermsOpenInTheBrowserScreenAndAFailedLoadShowsTheErrorViewWithItsRetry() {
        startGame(region = 1)
        Consent.getInstance().showTerms()
        val screens = opened(ConsentActivity::class.java)
        val terms = page<BrowserFragment>(screens).requireView()
        assertEquals("Terms of Service", terms.findViewById<Toolbar>(R.id.toolbar).title)
        val webView = shadowOf(terms.findViewById<WebView>(R.id.webview))
        // The screen loads its URL after it shows, so the test waits until the shadow has recorded
        // one.
        until { webView.lastLoadedUrl != null }
        assertEquals("https://publisher.example/terms-and-conditions", webView.lastLoadedUrl)

        // The page fails: the error view; its retry loads the page again, which comes
        webView.webViewClient.onReceivedHttpError(terms.findViewById(R.id.webview), request(webView.lastLoadedUrl),
            WebResourceResponse("text/html", "utf-8", 503, "Unavailable", emptyMap(), null))
        until { "Retry" in texts(terms) }
        // The toolbar title is also among the texts, so the first other text is the error message.
        assertEquals("The page could not be loaded. Please try again later.", texts(terms).first { it != "Terms of Service" })
        click(terms, "Retry")
        // The progress bar shows that the retry has started loading again.
        until { terms.findViewById<View>(R.id.retryProgressBar).isShown }
        // The finished load is what makes the error view go away.
        webView.webViewClient.onPageFinished(terms.findViewById(R.id.webview), webView.lastLoadedUrl)
        until { "Retry" !in texts(terms) }

        back(terms)
        // Waits for the consent screen to finish, destroys it and resumes the game.
        closed(screens)
    }
}
