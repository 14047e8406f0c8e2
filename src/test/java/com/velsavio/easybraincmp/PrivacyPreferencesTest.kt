/*
 * Opens the privacy settings screen after accepting everything and checks three pages: the
 * purposes page, the vendors behind purpose 1, and the partners page. It then switches off one
 * partner and purpose 1 and saves. Each page is found as a fragment of the ConsentActivity, and
 * the test waits with until for a label before reading the page's other texts. The result is read
 * through the closing callback, LorraFenCMP's purpose string, and the consent manager's partner
 * map.
 */
package com.velsavio.easybraincmp

import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ui.adpreferences.partners.PartnersFragment
import com.lorrafen.consent2.ui.adpreferences.purposelearnmore.PurposeLearnMoreFragment
import com.lorrafen.consent2.ui.adpreferences.purposes.PurposesFragment
import com.lorrafen.consent2.ui.consent.ConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class PrivacyPreferencesTest : ConsentScreensTest() {

    @Test
    fun aPurposeAndAPartnerSwitchedOffAndSavedAreStored() {
        startGame(region = 1)
        acceptAll()
        LorraFenCMP.showPrivacySettingsScreen()
        val screens = opened(ConsentActivity::class.java)

        var prefs = page<PurposesFragment>(screens).requireView()
        // The purposes page fills in later, so one of its labels is awaited before the others are
        // checked.
        until { "Withdraw consent" in texts(prefs) }
        assertTrue(texts(prefs).containsAll(listOf("Store and/or access information on a device",
            "Personalised advertising and content, their measurement, audience research and service development")))

        // Purpose 1's partners
        click(prefs, "Store and/or access information on a device")
        click(prefs, "Learn more")
        val learnMore = page<PurposeLearnMoreFragment>(screens).requireView()
        // The vendor count line shows the list has loaded. The four names checked are the vendors
        // behind purpose 1 here.
        until { "Vendors requesting consent: 4" in texts(learnMore) }
        assertTrue(texts(learnMore).containsAll(listOf("Bluebird Metrics", "Cedar Signals", "Maple Media", "Northwind Ads")))
        back(learnMore)

        // The partners: IAB and others; AppLovin switched off
        click(page<PurposesFragment>(screens).requireView(), "Partners")
        val partners = page<PartnersFragment>(screens).requireView()
        until { "AppLovin" in texts(partners) }
        assertTrue(texts(partners).containsAll(listOf("IAB partners", "Northwind Ads", "Other partners", "Unity Ads")))
        flip(partners, "AppLovin")
        back(partners)

        // Purpose 1 off, saved
        prefs = page<PurposesFragment>(screens).requireView()
        flip(prefs, "Store and/or access information on a device")
        // The device back key asks whether to save the change; the question cancelled, it is saved
        screens.onBackPressedDispatcher.onBackPressed()
        assertTrue("Save changes?" in texts(dialog()))
        // After the cancel the screen stays open with the change, and the Save and exit click then
        // stores it.
        ShadowDialog.getLatestDialog().cancel()
        click(prefs, "Save and exit")
        // Without purpose 1 the analytics partners stop: the game needs a restart
        click(dialog(), "OK")

        // PARTIAL is expected once one purpose and one partner are off while the rest stay on.
        assertEquals("privacySettingsScreenClosed PARTIAL", callback("privacySettingsScreenClosed"))
        closed(screens)
        // The expected string starts with 0, matching purpose 1 switched off; its other ten
        // positions stay 1.
        assertEquals("01111111111", LorraFenCMP.getTCFPurposes())
        // The partner map is keyed in lower case, and the flipped partner now maps to false.
        assertEquals(false, Consent.getInstance().consentManager.gdprManager.boolPartnersConsent["applovin"])
    }
}
