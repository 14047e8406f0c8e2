package com.velsavio.easybraincmp

import com.lorrafen.consent2.ui.consentrequest.ads.ConsentAdsFragment
import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsentFlowEuTest : ConsentScreensTest() {

    @Test
    fun firstStartInTheEuShowsTheTermsThenTheAdsPageAndAcceptingAllStoresGdprConsent() {
        startGame(region = 1)
        LorraFenCMP.showConsentsScreen()
        val screens = opened(LorraFenConsentActivity::class.java)

        val terms = page<ConsentEasyFragment>(screens).requireView()
        assertEquals("Welcome", texts(terms).first())
        click(terms, "Accept")

        val ads = page<ConsentAdsFragment>(screens).requireView()
        assertEquals("Your data and ads", texts(ads).first())
        assertTrue(texts(ads).toString(), texts(ads).any { it.startsWith("We and 17 partners") })
        click(ads, "Accept")

        assertEquals("consentFlowFinished ACCEPTED", callback("consentFlowFinished"))
        closed(screens)
        assertTrue(LorraFenCMP.isConsentRequired() && LorraFenCMP.isConsentGiven())
        assertEquals("gdpr", LorraFenCMP.getPolicyName())
        assertEquals("11111111111", LorraFenCMP.getTCFPurposes())
        assertEquals((1..11).associate { "$it" to 1 }, LorraFenCMP.getPurposes())
    }
}
