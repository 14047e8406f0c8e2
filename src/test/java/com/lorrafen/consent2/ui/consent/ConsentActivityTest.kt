package com.lorrafen.consent2.ui.consent

import android.os.Looper
import android.webkit.WebView
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.MaterialToolbar
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.R
import com.lorrafen.consent2.ui.browser.BrowserFragment
import com.lorrafen.identification.Identification
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.lifecycle.activity.ActivityTrackerImpl
import com.lorrafen.lifecycle.app.ApplicationTrackerImpl
import com.lorrafen.lifecycle.fragment.FragmentTrackerImpl
import com.lorrafen.lifecycle.session.SessionTrackerImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentActivityTest {

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun privacyPolicyOpensInTheBrowserScreenAndClosesWithIt() {
        val context = RuntimeEnvironment.getApplication()
        val activityTracker = ActivityTrackerImpl()
        Lifecycle.init(
            Lifecycle.LifecycleDi(
                context = context,
                activityTracker = activityTracker,
                fragmentTracker = FragmentTrackerImpl(activityTracker),
                applicationTracker = ApplicationTrackerImpl(context, activityTracker),
                sessionTracker = SessionTrackerImpl(context, activityTracker)
            )
        )
        Identification.init(context)
        Consent.init(context)

        Consent.getInstance().showPrivacyPolicy()
        val intent = shadowOf(context).nextStartedActivity
        val activity: FragmentActivity = Robolectric.buildActivity(ConsentActivity::class.java, intent).setup().get()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.isResumed == true }

        val browser = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as BrowserFragment
        val view = browser.requireView()
        val toolbar = view.findViewById<MaterialToolbar>(R.id.toolbar)
        assertEquals("Privacy Policy", toolbar.title)
        val webView = shadowOf(view.findViewById<WebView>(R.id.webview))
        idleUntil { webView.lastLoadedUrl != null }
        assertEquals("https://publisher.example/privacy", webView.lastLoadedUrl)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        idleUntil { activity.isFinishing }
    }
}
