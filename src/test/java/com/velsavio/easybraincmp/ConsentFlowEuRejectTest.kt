/*
 * Follows the EU first-start flow to the ads page and opens the purposes list twice. The first
 * time, backing out leaves the ads page in place. The second time, through the legitimate-interest
 * link, every purpose's legitimate-interest switch is turned off and the choice is saved. It then
 * checks that the stored GDPR state, the engine callback and the TCF purpose string all show a
 * rejection.
 */
package com.velsavio.easybraincmp

import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.ui.adpreferences.purposes.PurposesFragment
import com.lorrafen.consent2.ui.consentrequest.ads.ConsentAdsFragment
import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ConsentFlowEuRejectTest : ConsentScreensTest() {

    @Test
    fun takingTheOptionsAndObjectingToAllStoresTheRejection() {
        startGame(region = 1)
        LorraFenCMP.showConsentsScreen()
        val screens = opened(LorraFenConsentActivity::class.java)
        // Accepting the terms leads on to the ads page.
        click(page<ConsentEasyFragment>(screens).requireView(), "Accept")

        // The options, and back unchanged: no question, the ads page again
        click(page<ConsentAdsFragment>(screens).requireView(), "Manage options")
        val options = page<PurposesFragment>(screens).requireView()
        until { "Purposes" in texts(options) }
        back(options)
        // This link opens the same purposes page, now with a legitimate-interest switch for each
        // purpose.
        clickLink(page<ConsentAdsFragment>(screens).requireView(), "legitimate interest")

        // Every purpose with its legitimate-interest switch shown; all turned off, then saved
        val prefs = page<PurposesFragment>(screens).requireView()
        // Six "Legitimate interest" labels show that the page is fully built before the switches
        // are read.
        until { texts(prefs).count { it == "Legitimate interest" } == 6 }
        assertEquals(listOf("Store and/or access information on a device", "Use limited data to select advertising"),
            texts(prefs).filter { it.startsWith("Store") || it.startsWith("Use limited data to select a") })
        // The checked switches are collected before any is clicked, so a switch that changes while
        // being flipped does not change the list being gone through.
        switches(prefs).filter { it.isChecked }.forEach { it.performClick() }
        click(prefs, "Save and exit")

        assertEquals("consentFlowFinished REJECTED", callback("consentFlowFinished"))
        assertEquals(GdprConsentState.REJECTED, Consent.getInstance().consentManager.gdprManager.state)
        assertFalse(LorraFenCMP.isConsentGiven())
        // One 0 for each of the eleven purposes.
        assertEquals("00000000000", LorraFenCMP.getTCFPurposes())
    }
}
