/*
 * In region 2 the flow shows only the terms page. Accepting it ends the flow with ACCEPTED, stores
 * the CCPA state and sets the policy name to ccpa.
 */
package com.velsavio.easybraincmp

import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsentFlowUsTest : ConsentScreensTest() {

    @Test
    fun firstStartInCaliforniaAsksForTheTermsAndStoresTheCcpaAnswer() {
        startGame(region = 2)
        LorraFenCMP.showConsentsScreen()
        val screens = opened(LorraFenConsentActivity::class.java)
        val terms = page<ConsentEasyFragment>(screens).requireView()
        // Filtering out the long texts leaves the title and the one button, so no second choice is
        // offered on this page.
        assertEquals(listOf("Welcome", "Accept"), texts(terms).filter { it.length < 10 })
        click(terms, "Accept")

        assertEquals("consentFlowFinished ACCEPTED", callback("consentFlowFinished"))
        closed(screens)
        assertTrue(LorraFenCMP.isConsentRequired() && LorraFenCMP.isConsentAnswered())
        assertEquals("ccpa", LorraFenCMP.getPolicyName())
        // The stored CCPA state is read straight from the consent module's manager.
        assertEquals(CcpaConsentState.ACCEPTED, Consent.getInstance().consentManager.ccpaManager.state)
    }
}
