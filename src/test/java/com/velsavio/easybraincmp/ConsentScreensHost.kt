/*
 * What the consent screen tests run on: the game as it starts (VelsavioApplication, the launcher
 * resumed), the consent back-end stand-in serving a region, the engine's CMP bridge initialised on
 * the launcher, and the engine's native callbacks recorded by a shadow; plus the steps a person
 * takes on the screens.
 */
package com.velsavio.easybraincmp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowAppEventsLogger
import com.lorrafen.analytics.ShadowAppEventsLoggerCompanion
import com.lorrafen.analytics.ShadowFacebookSdk
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.consent2.ConsentServer
import com.lorrafen.consent2.R
import com.lorrafen.consent2.await
import com.lorrafen.consent2.ui.consentrequest.ads.ConsentAdsFragment
import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyFragment
import com.lorrafen.consent2.ui.privacysettings.PrivacySettingsWebClient
import com.lorrafen.consent2.validatedWifi
import com.lorrafen.identification.ShadowCrashlytics
import com.lorrafen.identification.ShadowFirebaseApp
import com.lorrafen.identification.ShadowPlayServices
import com.lorrafen.identification.bindAdIdService
import com.velsavio.framework.VelsavioAndroidActivity
import com.velsavio.framework.VelsavioApplication
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/** The engine's native side of the CMP bridge: each callback as "name argument". */
@Implements(LorraFenCMP::class)
class ShadowLorraFenCMP {
    companion object {
        val callbacks: MutableList<String> = CopyOnWriteArrayList()

        @JvmStatic @Implementation
        fun supportButtonCallback() { callbacks += "supportButtonCallback" }

        @JvmStatic @Implementation
        fun consentFlowFinished(consents: String) { callbacks += "consentFlowFinished $consents" }

        @JvmStatic @Implementation
        fun privacySettingsScreenClosed(consents: String) { callbacks += "privacySettingsScreenClosed $consents" }

        @JvmStatic @Implementation
        fun privacyRightsScreenClosed(consents: String) { callbacks += "privacyRightsScreenClosed $consents" }
    }
}

/**
 * One first start of the game a test: each test class runs in its own JVM, and the modules are
 * process-wide singletons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLorraFenCMP::class, ShadowAdjust::class,
    ShadowFacebookSdk::class, ShadowAppEventsLogger::class, ShadowAppEventsLoggerCompanion::class,
    ShadowFirebaseAnalytics::class, ShadowFirebaseInstallations::class, ShadowPlayServices::class,
    ShadowFirebaseApp::class, ShadowCrashlytics::class], qualifiers = "h3000dp")
abstract class ConsentScreensTest {

    val app: VelsavioApplication = RuntimeEnvironment.getApplication() as VelsavioApplication
    internal val server = ConsentServer()
    private lateinit var game: ActivityController<VelsavioAndroidActivity>
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private var region = 0

    @After
    fun stopServer() = server.close()

    /** Runs the main looper, its clock going as a device's would, until [done] holds. */
    fun until(done: () -> Boolean) = await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); done() }

    /** The game starts in [region] and the engine initialises its CMP bridge on the launcher. */
    fun startGame(region: Int) {
        this.region = region
        server.answer(region)
        validatedWifi(app)
        bindAdIdService(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        game = Robolectric.buildActivity(VelsavioAndroidActivity::class.java, launch).setup()
        LorraFenCMP.init(game.get())
    }

    /** The activity started last, resumed over the game as the system would. */
    fun <T : Activity> opened(type: Class<T>): T {
        var intent: Intent? = null
        until { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(type.name, intent!!.component!!.className)
        game.pause()
        return Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()
    }

    /** Waits until [screen] finishes; it is destroyed and the game resumes. */
    fun closed(screen: Activity) {
        until { screen.isFinishing }
        screens.first { it.get() === screen }.pause().stop().destroy()
        game.resume()
    }

    /** The request flow of a first start, all accepted (the terms; in the EU the ads page too). */
    fun acceptAll() {
        LorraFenCMP.showConsentsScreen()
        val screens = opened(LorraFenConsentActivity::class.java)
        click(page<ConsentEasyFragment>(screens).requireView(), "Accept")
        if (region == 1) click(page<ConsentAdsFragment>(screens).requireView(), "Accept")
        callback("consentFlowFinished")
        closed(screens)
        ShadowLorraFenCMP.callbacks.clear()
    }

    /** The page on top of the consent screens, once it is resumed. */
    internal inline fun <reified T : Fragment> page(activity: FragmentActivity): T {
        until { (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? T)?.isResumed == true }
        return activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as T
    }

    /** The shown texts of [view] and its children, in order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown switches of [view], in order. */
    fun switches(view: View): List<CompoundButton> = when {
        !view.isShown -> emptyList()
        view is CompoundButton -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { switches(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the shown text [text]. */
    fun click(root: View, text: String) {
        lateinit var found: View
        until { found(root, text)?.also { found = it } != null }
        // A tap on a text that takes no clicks reaches the nearest view that does.
        while (!found.isClickable) found = found.parent as View
        found.performClick()
    }

    /** Flips the switch in the row of the shown text [text]. */
    fun flip(root: View, text: String) {
        lateinit var found: View
        until { found(root, text)?.also { found = it } != null }
        while (switches(found).isEmpty()) found = found.parent as View
        switches(found).first().performClick()
    }

    /** Clicks the link [text] in a shown text. */
    fun clickLink(root: View, text: String) {
        lateinit var found: View
        until { found(root, text, link = true)?.also { found = it } != null }
        ((found as TextView).text as Spanned).link(text)!!.onClick(found)
    }

    private fun Spanned.link(text: String) =
        getSpans(0, length, ClickableSpan::class.java).firstOrNull { substring(getSpanStart(it), getSpanEnd(it)) == text }

    private fun found(view: View, text: String, link: Boolean = false): View? = when {
        !view.isShown -> null
        view is TextView && !link && view.text.toString() == text -> view
        view is TextView && link -> view.takeIf { (view.text as? Spanned)?.link(text) != null }
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { found(view.getChildAt(it), text, link) }
        else -> null
    }

    /**
     * Plays the browser of a web page screen: loads the page that [webView] was asked for from the
     * stand-in, with the request's headers, tells the page's client that it finished and follows
     * the page's scripted navigations. Gives the page.
     */
    fun loadedPage(webView: WebView): String {
        val browser = shadowOf(webView)
        until { browser.lastLoadedUrl != null }
        val connection = URL(browser.lastLoadedUrl).openConnection() as HttpURLConnection
        browser.lastAdditionalHttpHeaders?.forEach(connection::setRequestProperty)
        assertEquals(200, connection.responseCode)
        val page = connection.inputStream.reader().readText()
        browser.webViewClient.onPageFinished(webView, browser.lastLoadedUrl)
        Regex("location.href = \"([^\"]*)\"").findAll(page).forEach { navigate(webView, it.groupValues[1]) }
        return page
    }

    /** Taps the link [text] of [page]. */
    fun tapLink(webView: WebView, page: String, text: String) =
        navigate(webView, Regex("<a href=\"([^\"]*)\">$text</a>").find(page)!!.groupValues[1])

    /** The page's client takes the link [href], or the browser loads it. */
    private fun navigate(webView: WebView, href: String) {
        val url = URI(shadowOf(webView).lastLoadedUrl).resolve(href).toString()
        if (!(shadowOf(webView).webViewClient as PrivacySettingsWebClient).shouldOverrideUrlLoading(url)) webView.loadUrl(url)
    }

    /** The dialog shown last, once it shows. */
    fun dialog(): View {
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /** The back arrow of the page's toolbar. */
    fun back(page: View) {
        val toolbar = page.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
    }

    /** Waits for the native callback [callback] and gives it. */
    fun callback(callback: String): String {
        until { ShadowLorraFenCMP.callbacks.any { it.startsWith(callback) } }
        return ShadowLorraFenCMP.callbacks.first { it.startsWith(callback) }
    }
}
