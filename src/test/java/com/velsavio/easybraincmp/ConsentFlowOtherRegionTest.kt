/*
 * In region 0 only the terms page is shown. Accepting it finishes the flow with UNKNOWN, with
 * consent not required but answered. The policy name becomes non_eu only later.
 */
package com.velsavio.easybraincmp

import com.lorrafen.consent2.ui.consentrequest.easy.ConsentEasyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsentFlowOtherRegionTest : ConsentScreensTest() {

    @Test
    fun whereNoConsentAppliesTheFlowAsksOnlyForTheTerms() {
        startGame(region = 0)
        LorraFenCMP.showConsentsScreen()
        val screens = opened(LorraFenConsentActivity::class.java)
        click(page<ConsentEasyFragment>(screens).requireView(), "Accept")

        assertEquals("consentFlowFinished UNKNOWN", callback("consentFlowFinished"))
        closed(screens)
        assertFalse(LorraFenCMP.isConsentRequired())
        // The terms count as answered even though no consent is required.
        assertTrue(LorraFenCMP.isConsentAnswered())
        // no regulation applies once the device's ad id service has told that ad tracking is not limited
        until { LorraFenCMP.getPolicyName() == "non_eu" }
    }
}
