/*
 * What the analytics tests run on: the back-end stand-in (stubs/server, consent and analytics) with
 * the analytics hosts pointed at it, a validated network, and the modules started as the
 * application starts them (Modules.initialize); plus the steps the consent screens and the user
 * take, and a look at what reached the SDKs.
 */
package com.lorrafen.analytics

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ConsentServer
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.await
import com.lorrafen.consent2.settings.ConsentSettingsRouterImpl
import com.lorrafen.consent2.validatedWifi
import com.lorrafen.lifecycle.Lifecycle
import com.lorrafen.lifecycle.session.SessionState
import com.lorrafen.modules.Modules
import com.google.gson.Gson
import java.io.Closeable
import java.time.Duration
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Waits until [actual] gives [expected], then compares them. */
internal fun <T> awaitEquals(expected: T, actual: () -> T) {
    runCatching { await { actual() == expected } }
    assertEquals(expected, actual())
}

internal class AnalyticsApp : Closeable {
    val context: Application = RuntimeEnvironment.getApplication()
    val server = ConsentServer()

    init {
        calls.clear()
        val host = System.getProperty("com.lorrafen.consent.host")
        System.setProperty("analytics.events.server", host)
        System.setProperty("server.events.server", host)
        validatedWifi(context)
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET)
    }

    val consent get() = Consent.getInstance().consentManager

    /** [storedRegion]: the region a former launch detected (the consent settings hold it). */
    fun start(storedRegion: Region? = null) {
        storedRegion?.let { ConsentSettingsRouterImpl(context, Gson()).appliesSettings.region.set(it) }
        Modules.initialize(context)
        consent.start().blockingAwait()
        settle()
    }

    /** Lets the main looper and the worker threads run for a while. */
    fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    /**
     * The consent screens: the terms accepted, the ads and analytics choices made ([analytics] are
     * the partners consented to, applied before the flow finishes) and the flow finished.
     */
    fun giveConsent(vararg analytics: AnalyticsData) {
        consent.acceptEasyConsent()
        consent.gdprManager.acceptAll()
        consent.privacyManager[EPrivacyConsentState.PARTIAL] =
            AnalyticsListStateInfo(analytics.associateWith { true }, analytics.associateWith { true })
        val chosen = analytics.map { it.analytics }
        await { adapters().filterIsInstance<AnalyticsAdapter>().filter { it.name in chosen }.all { it.isEnabled && !it.isPaused } }
        consent.setAllConsentProvided()
        settle()
    }

    /** The game comes to the foreground: a session starts. */
    fun openGame() = Robolectric.buildActivity(FragmentActivity::class.java).setup()

    /** The game goes to the background for longer than the session timeout. */
    fun leaveGame(game: org.robolectric.android.controller.ActivityController<FragmentActivity>) {
        val session = Lifecycle.getInstance().asSessionTracker()
        game.pause().stop()
        await { session.session.state == SessionState.MAY_STOP }
        // The timeout is posted just after the state changes, on the tracker's thread.
        await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); session.session.state == SessionState.STOPPED }
    }

    /**
     * The game's events and revenue the SDKs were handed, by name, sorted; the consent module's own
     * events (they carry its consent_easy_state) left out.
     */
    fun sent() = calls.filter { (":event " in it || ":revenue " in it || ":purchase " in it) && "consent_easy_state" !in it }
        .map { it.substringBefore(" {") }.sorted()

    /** What the SDKs were handed, of the kind [prefix] names. */
    fun calls(prefix: String) = calls.filter { it.startsWith(prefix) }

    /** The adapters as the controller holds them. */
    fun adapters(): Set<*> {
        val controller = AnalyticsManager::class.java.getDeclaredField("controller").apply { isAccessible = true }
            .get(AnalyticsManager.getInstance())
        return controller.javaClass.getDeclaredField("adapters").apply { isAccessible = true }.get(controller) as Set<*>
    }

    override fun close() = server.close()
}
