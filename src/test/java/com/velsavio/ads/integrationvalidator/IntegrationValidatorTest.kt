/*
 * Runs the integration validator in a started game. It checks that the log names each ad SDK as
 * found or missing and, for each found SDK, lists which adapters are missing. validateIntegration
 * still returns true while adapters are missing.
 */
package com.velsavio.ads.integrationvalidator

import com.velsavio.ads.logged
import com.velsavio.ads.startGame
import java.util.Collections
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntegrationValidatorTest {

    @Test
    fun logsTheAdSdksAndAdaptersInTheBuild() {
        startGame()
        assertTrue(IntegrationValidator.validateIntegration())

        val log = logged("IntegrationValidator")
        // Each section must appear as one unbroken run of lines in the order given. The sections
        // may appear in any order relative to each other.
        for (section in listOf(
            listOf("*** AdMob ***", "! Note: [AdMob] - AdMob only gives the version after it has been initialized.",
                "+ Found: [AdMob] - stand-in", "- Missing: [ironSource Adapter for AdMob]", "***********"),
            listOf("*** ironSource ***", "+ Found: [ironSource] - stand-in", "- Missing: [AdMob Adapter for ironSource]", "***********"),
            listOf("*** AdColony ***", "+ Found: [AdColony] - stand-in", "- Missing: [AdMob Adapter for AdColony]",
                "- Missing: [ironSource Adapter for AdColony]", "***********"),
            listOf("*** Facebook Audience Network ***", "+ Found: [Facebook Audience Network] - stand-in",
                "- Missing: [AdMob Adapter for Facebook Audience Network]",
                "- Missing: [ironSource Adapter for Facebook Audience Network]", "***********"),
            listOf("*** UnityAds ***", "+ Found: [UnityAds] - stand-in", "- Missing: [AdMob Adapter for UnityAds]",
                "- Missing: [ironSource Adapter for UnityAds]", "***********"),
            listOf("*** Vungle ***", "- Missing: [Vungle]", "***********"))) {
            // On failure, the message prints the whole captured log.
            assertTrue(log.toString(), Collections.indexOfSubList(log, section) >= 0)
        }
    }
}
