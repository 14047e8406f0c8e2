/*
 * Follows the EU first-start flow through the terms, their options page and the ads page,
 * accepting each. It then checks the callback sent to the engine and the stored GDPR answer:
 * required and given, policy gdpr, and all eleven purposes granted.
 */
package com.velsavio.easybraincmp

import com.lorrafen.consent2.ui.consentrequest.ads.ConsentAdsFragment
import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyFragment
import com.lorrafen.consent2.ui.consentrequest.options.ConsentEasyOptionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsentFlowEuTest : ConsentScreensTest() {

    @Test
    fun firstStartInTheEuShowsTheTermsItsOptionsAndTheAdsPageAndAcceptingAllStoresGdprConsent() {
        startGame(region = 1)
        LorraFenCMP.showConsentsScreen()
        val screens = opened(LorraFenConsentActivity::class.java)

        var terms = page<ConsentEasyFragment>(screens).requireView()
        assertEquals("Welcome", texts(terms).first())
        // The device back key leaves the terms and the flow as they are
        screens.onBackPressedDispatcher.onBackPressed()
        assertSame(terms, page<ConsentEasyFragment>(screens).requireView())
        clickLink(terms, "options")
        val options = page<ConsentEasyOptionsFragment>(screens).requireView()
        assertEquals("Your options", texts(options).first())
        back(options)
        terms = page<ConsentEasyFragment>(screens).requireView()
        click(terms, "Accept")

        val ads = page<ConsentAdsFragment>(screens).requireView()
        assertEquals("Your data and ads", texts(ads).first())
        // The shown texts are passed as the failure message.
        assertTrue(texts(ads).toString(), texts(ads).any { it.startsWith("We and 17 partners") })
        click(ads, "Accept")

        assertEquals("consentFlowFinished ACCEPTED", callback("consentFlowFinished"))
        closed(screens)
        assertTrue(LorraFenCMP.isConsentRequired() && LorraFenCMP.isConsentGiven())
        assertEquals("gdpr", LorraFenCMP.getPolicyName())
        // One 1 for each of the eleven TCF purposes; getPurposes gives the same as a map from
        // "1".."11" to 1.
        assertEquals("11111111111", LorraFenCMP.getTCFPurposes())
        assertEquals((1..11).associate { "$it" to 1 }, LorraFenCMP.getPurposes())
    }
}
