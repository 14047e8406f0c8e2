/*
 * Checks that Consent's privacy-policy request opens ConsentActivity on a BrowserFragment titled
 * "Privacy Policy" that loads the policy page, and that the toolbar's back control finishes the
 * whole activity. Robolectric only records the intent the request starts, so the test takes that
 * intent from the application's shadow and builds the activity from it.
 */
package com.lorrafen.consent2.ui.consent

import android.webkit.WebView
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.MaterialToolbar
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.R
import com.lorrafen.consent2.await
import com.lorrafen.consent2.startLifecycle
import com.lorrafen.consent2.ui.browser.BrowserFragment
import com.lorrafen.identification.Identification
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentActivityTest {

    @Test
    fun privacyPolicyOpensInTheBrowserScreenAndClosesWithIt() {
        val context = RuntimeEnvironment.getApplication()
        // The lifecycle, Identification and Consent are started in this order before
        // Consent.getInstance is used below.
        startLifecycle(context)
        Identification.init(context)
        Consent.init(context)

        Consent.getInstance().showPrivacyPolicy()
        val intent = shadowOf(context).nextStartedActivity
        val activity: FragmentActivity = Robolectric.buildActivity(ConsentActivity::class.java, intent).setup().get()
        // The fragment is attached after setup returns, so the test polls for up to 10 000 ms
        // until the container's fragment is resumed before calling requireView on it.
        await(10_000) { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.isResumed == true }

        val browser = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as BrowserFragment
        val view = browser.requireView()
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
        assertEquals("Privacy Policy", toolbar.title)
        val webView = shadowOf(view.findViewById<WebView>(R.id.webview))
        // The shadow WebView records the load asynchronously, so the URL is awaited before it is
        // compared.
        await(10_000) { webView.lastLoadedUrl != null }
        assertEquals("https://publisher.example/privacy", webView.lastLoadedUrl)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // The click on the toolbar's first ImageButton child must end with the activity finishing,
        // not just the fragment leaving.
        await(10_000) { activity.isFinishing }
    }
}
