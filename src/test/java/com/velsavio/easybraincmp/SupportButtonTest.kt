package com.velsavio.easybraincmp

import android.webkit.WebView
import com.lorrafen.consent2.R
import com.lorrafen.consent2.ui.consent.ConsentActivity
import com.lorrafen.consent2.ui.privacysettings.PrivacySettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class SupportButtonTest : ConsentScreensTest() {

    @Test
    fun theSupportLinkOfThePrivacySettingsReachesTheGame() {
        startGame(region = 1)
        LorraFenCMP.showPrivacyRightsScreen()
        val screens = opened(ConsentActivity::class.java)
        val webView = page<PrivacySettingsFragment>(screens).requireView().findViewById<WebView>(R.id.webview)

        tapLink(webView, loadedPage(webView), "Contact support")
        assertEquals("supportButtonCallback", callback("supportButtonCallback"))
        closed(screens)
    }
}
