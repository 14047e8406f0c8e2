package com.velsavio.ulamcppwrapper

import com.applovin.sdk.AppLovinPrivacySettings
import com.ironsource.mediationsdk.IronSource
import com.velsavio.ads.logged
import com.velsavio.hubblecppwrapper.ShadowHubbleWrapper
import com.velsavio.ulamandroidsdk.base.Network2
import com.velsavio.ulamandroidsdk.mediation.internal.MediationRegistry
import com.velsavio.ulamandroidsdk.privacy.DataProtectionConsentStatus
import com.velsavio.ulamandroidsdk.privacy.DataProtectionType
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** ULAM's setup by the engine, with what the game sets for the networks before and after it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHubbleWrapper::class, ShadowULAMWrapper::class, ShadowAppLovinSettingsServer::class])
class UlamSetupTest {
    private val host = UlamHost()

    @After
    fun close() = host.close()

    @Test
    fun eachConfiguredNetworkStartsWithTheGamesSettings() {
        val ironSource = CopyOnWriteArrayList<String>()
        IronSource.setLogListener { _, message, _ -> ironSource += message }
        ULAMWrapper.setUserId("player-7")
        ULAMWrapper.setLoggingDebug(true)
        ULAMWrapper.setCCPADataProtection(false)
        // ULAM set up on the application's context, as its documentation recommends
        val game = host.start { it.application }

        host.awaitCall("onULAMInitialised")
        host.awaitNetworks()
        assertEquals(setOf(Network2.AppLovin, Network2.Facebook, Network2.UnityAds, Network2.IronSource), MediationRegistry.adapters.keys)
        assertTrue(host.hubble.requests("content").single().contains("\"serverContentSchema\":\"ulam_configurations\""))
        // what was set before the setup reached the networks' SDKs: CCPA without consent, debug logging, the user id
        assertTrue(AppLovinPrivacySettings.isDoNotSell(game))
        assertEquals(listOf("SDK debugger on", "data processing options [LDU] 1 1000"), logged("AudienceNetwork").distinct())
        assertEquals(listOf("debug mode true", "metadata {privacy.consent=false}"), logged("UnityAds"))
        assertTrue(ironSource.containsAll(listOf("setMetaData do_not_sell=true", "setUserId player-7", "initISDemandOnly ironsource-app [INTERSTITIAL]")))

        // and what is set afterwards reaches each adapter
        ULAMWrapper.setGDPRDataProtection(true)
        assertTrue(MediationRegistry.adapters.values.all {
            it.debugLogs && it.dataProtectionType == DataProtectionType.GDPR && it.consentStatus == DataProtectionConsentStatus.Granted
        })
        assertEquals("setConsent true", ironSource.last())
    }
}
