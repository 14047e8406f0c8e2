package com.velsavio.easybraincmp

import android.webkit.WebView
import com.lorrafen.consent2.R
import com.lorrafen.consent2.ui.consent.ConsentActivity
import com.lorrafen.consent2.ui.privacysettings.PrivacySettingsFragment
import com.velsavio.framework.ThreadingContext
import com.velsavio.framework.Velsavio
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

class SupportButtonTest : ConsentScreensTest() {

    @Test
    fun theSupportLinkOfThePrivacySettingsReachesTheGame() {
        startGame(region = 1)
        // the game starts once more in the same process, and the engine initialises its CMP bridge again
        startGame(region = 1)
        LorraFenCMP.showPrivacyRightsScreen()
        val screens = opened(ConsentActivity::class.java)
        val webView = page<PrivacySettingsFragment>(screens).requireView().findViewById<WebView>(R.id.webview)

        tapLink(webView, loadedPage(webView), "Contact support")
        assertEquals("supportButtonCallback", callback("supportButtonCallback"))
        // once the Main thread has run what was queued after it, the link has reached the game once
        val drained = CountDownLatch(1)
        Velsavio.queueEvent(ThreadingContext.Main) { drained.countDown() }
        drained.await(10, TimeUnit.SECONDS)
        assertEquals(1, ShadowLorraFenCMP.callbacks.count { it == "supportButtonCallback" })
        closed(screens)
    }
}
