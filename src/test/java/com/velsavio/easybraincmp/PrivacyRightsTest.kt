/*
 * Opens the privacy rights screen in region 2 and walks the links of its web page. Ad preferences
 * and the privacy policy each open a page that back returns from. The On and Off links set the
 * CCPA state. Every tap uses the HTML loaded once at the start. Closing the screen must report
 * ACCEPTED, the state left by the last tap on Off.
 */
package com.velsavio.easybraincmp

import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.R
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.ui.adpreferences.purposes.PurposesFragment
import com.lorrafen.consent2.ui.browser.BrowserFragment
import com.lorrafen.consent2.ui.consent.ConsentActivity
import com.lorrafen.consent2.ui.privacysettings.PrivacySettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Test

class PrivacyRightsTest : ConsentScreensTest() {

    @Test
    fun theSettingsPageLoadsFromTheConsentHostAndItsLinksAct() {
        startGame(region = 2)
        acceptAll()
        LorraFenCMP.showPrivacyRightsScreen()
        val screens = opened(ConsentActivity::class.java)
        val settings = page<PrivacySettingsFragment>(screens).requireView()
        val webView = settings.findViewById<WebView>(R.id.webview)
        val html = loadedPage(webView)
        // The toolbar title is set after the page loads, so it is awaited.
        until { settings.findViewById<Toolbar>(R.id.toolbar).title == "Privacy settings" }

        tapLink(webView, html, "Ad preferences")
        back(page<PurposesFragment>(screens).requireView())
        // Looking the settings page up again confirms that back returned to it before the next
        // link is tapped.
        page<PrivacySettingsFragment>(screens)

        tapLink(webView, html, "Privacy Policy")
        val policy = page<BrowserFragment>(screens).requireView()
        assertEquals("Privacy Policy", policy.findViewById<Toolbar>(R.id.toolbar).title)
        back(policy)
        page<PrivacySettingsFragment>(screens)

        val ccpa = Consent.getInstance().consentManager.ccpaManager
        // In this trace, tapping On gives REJECTED and tapping Off gives ACCEPTED.
        tapLink(webView, html, "On")
        assertEquals(CcpaConsentState.REJECTED, ccpa.state)
        tapLink(webView, html, "Off")
        assertEquals(CcpaConsentState.ACCEPTED, ccpa.state)

        back(settings)
        assertEquals("privacyRightsScreenClosed ACCEPTED", callback("privacyRightsScreenClosed"))
        closed(screens)
    }
}
