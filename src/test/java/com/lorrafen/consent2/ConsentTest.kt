/*
 * Runs the consent module end to end against a local consent server process. JUnit builds a new
 * instance, and with it a new server, for each test, and closes the server after it. Each test
 * sets the server's answer, starts the module with startConsent and drives the flow as the screens
 * do. Because results arrive on background threads, each one is waited for with await. The checks
 * cover region detection timing, vendor-list fallback, GDPR and CCPA sync payloads, IAB preference
 * keys and the public Consent API.
 */
package com.lorrafen.consent2

import androidx.preference.PreferenceManager
import com.lorrafen.analytics.AnalyticsService
import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.consent2.agreement.agap.AgapConsentState
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.agreement.gdpr.adspartnerlist.AdsPartnerListStateInfo
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo
import com.lorrafen.consent2.agreement.gdpr.vendorlist.VendorListStateInfoHelperImpl
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.applies.RegionSource
import com.lorrafen.consent2.utils.MutableEasyBitSet
import com.lorrafen.identification.ShadowPlayServices
import com.lorrafen.identification.bindAdIdService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseInstallations::class, ShadowFirebaseAnalytics::class, ShadowAdjust::class])
class ConsentTest {

    private val context = RuntimeEnvironment.getApplication()
    private val server = ConsentServer()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * This runs once per test instance, before any test body calls startConsent.
     */
    init {
        // Play services' ad id service, which the sync request needs.
        bindAdIdService(context)
    }

    @After
    fun stopServer() = server.close()

    /** What the consent screens do: start the flow, accept the terms. */
    private fun startFlow(consent: Consent) {
        // The timeout makes a stuck start fail after 10 s instead of hanging.
        consent.consentManager.start().timeout(10, TimeUnit.SECONDS).blockingAwait()
        consent.consentManager.acceptEasyConsent()
    }

    @Test
    fun regionIsDetectedByTheServerWithinThreeSeconds() {
        // The answer is held back 5 s, so start() completes before it arrives.
        server.answer(1, delayMs = 5_000)
        val consent = startConsent(context)
        val manager = consent.consentManager
        manager.start().timeout(10, TimeUnit.SECONDS).blockingAwait()
        // No answer in time: EU is assumed.
        assertEquals(Region.EU.value to RegionSource.MANUAL, consent.applies to consent.appliesProvider.regionSource)
        // The late answer still comes (and may start one more detection).
        await { consent.appliesProvider.regionSource == RegionSource.SERVER }
        // Once the source is SERVER, requestRegion returns the EU that answer 1 gave.
        assertEquals(Region.EU, consent.appliesProvider.requestRegion().get())

        // Answer 2 maps to US_CA and 0 to OTHER; each pass restarts the manager on the new answer.
        for ((answer, region) in listOf(2 to Region.US_CA, 0 to Region.OTHER)) {
            server.answer(answer)
            manager.start().timeout(10, TimeUnit.SECONDS).blockingAwait()
            assertEquals(region.value to RegionSource.SERVER, consent.applies to consent.appliesProvider.regionSource)
            // California accepts CCPA by itself; elsewhere outside the EU no regulation applies.
            await { manager.ccpaManager.applies == (region == Region.US_CA) && manager.ccpaManager.state == CcpaConsentState.ACCEPTED }
            // Neither GDPR nor easy privacy applies in either region.
            assertFalse(manager.gdprManager.applies || consent.easyPrivacyApplies)
        }
    }

    @Test
    fun vendorListFallsBackToTheEmbeddedListAndRefreshes() {
        // With the host on a closed port, loading fails and useEmbeddedOnError makes the provider
        // fall back to the embedded asset.
        server.down()
        val vendorList = startConsent(context).consentManager.gdprManager.vendorListProvider
        val embedded = vendorList.getVendorList(ignoreRegion = true, useEmbeddedOnError = true).get()
        // The deleted vendor 77 is not consentable.
        assertEquals(47 to listOf(12, 25, 40, 755), embedded.version to embedded.vendors.map { it.id })

        server.up()
        server.answer(1)
        // The region is requested before the refresh, which, unlike the embedded load, passes no
        // ignoreRegion.
        Consent.getInstance().appliesProvider.requestRegion().get()
        val refreshed = vendorList.getVendorList().get()
        assertEquals(48 to "en", refreshed.version to refreshed.language)
        assertEquals(listOf(12, 25, 40, 60, 755), refreshed.vendors.map { it.id })
        // getVendorsCount is a suspend function, so runBlocking waits for it.
        assertEquals(6, runBlocking { vendorList.getVendorsCount() })
    }

    @Test
    fun acceptedGdprConsentIsSyncedAndItsIabStringsStored() {
        server.answer(1)
        val consent = startConsent(context)
        startFlow(consent)
        val manager = consent.consentManager
        val gdpr = manager.gdprManager
        // The ads consent page: the vendor list is loaded and its partners counted, then all are accepted.
        assertEquals(48, gdpr.vendorListProvider.getVendorList().get().version)
        assertEquals(6, runBlocking { gdpr.getIabPartnersCount() })
        gdpr.notifyConsentModifyAction()
        manager.acceptAllConsent()
        // Both conditions are awaited because the TCF string and the AGAP state are set
        // asynchronously after acceptAllConsent.
        await { gdpr.tcfString.isNotEmpty() && manager.agapManager.state == AgapConsentState.ACCEPTED }

        assertEquals(GdprConsentState.ACCEPTED, gdpr.state)
        // All 11 purposes are stored as accepted in the IAB preference key.
        assertEquals("11111111111", prefs.getString("IABTCF_PurposeConsents", null))
        assertEquals(mapOf("admob" to true), gdpr.iabPartnersConsent)
        assertEquals(mapOf("applovin" to true, "ironsource" to true, "unityads" to true), gdpr.boolPartnersConsent)
        // The GPP string is the "DBABMA~" prefix followed by the TCF string, with section id "2".
        assertEquals("DBABMA~${gdpr.tcfString}" to "2", gdpr.gppString to gdpr.gppSid)
        // The server writes each sync body to a file named after the app id; the body carries the
        // vendor list version 48.
        assertTrue(server.synced("velsavio-game")!!.contains("\"vendor_list_version\":48"))

        // clear resets the state and must remove every IABTCF_ and IABGPP_ preference key.
        gdpr.clear()
        assertEquals(GdprConsentState.UNKNOWN to null, gdpr.state to gdpr.vendorListStateInfo)
        assertFalse(prefs.all.keys.any { it.startsWith("IABTCF_") || it.startsWith("IABGPP_") })
    }

    @Test
    fun ccpaOptOutIsSyncedAndAgapAndEPrivacyConsentKept() {
        // Answer 2 puts the device in US_CA.
        server.answer(2)
        val consent = startConsent(context)
        startFlow(consent)
        val manager = consent.consentManager
        await { manager.ccpaManager.state == CcpaConsentState.ACCEPTED }
        // Do not sell my data: the consent server answers with the US privacy string.
        manager.ccpaManager.state = CcpaConsentState.REJECTED
        await { manager.ccpaManager.ccpaString == "1YYN" }
        // A rejection is synced as CCPA state 1.
        assertTrue(server.synced("velsavio-game")!!.contains("\"ccpa\":{\"state\":1"))

        manager.agapManager.acceptAll()
        await { manager.agapManager.state == AgapConsentState.ACCEPTED }
        // The stored additional-consent string lists four ids, matching the partner count of 4
        // below.
        assertEquals("2~89.1301.2822.2878~", prefs.getString("IABTCF_AddtlConsent", null))
        assertEquals(4, runBlocking { manager.agapManager.getPartnersCount() })

        val privacy = manager.privacyManager
        // The indexed setter stores the state together with the analytics choice; with it, Adjust
        // reads false and ETS true.
        privacy[EPrivacyConsentState.PARTIAL] = AnalyticsListStateInfo.easyAcceptedState
        assertEquals(listOf(false, true), listOf(AnalyticsData.ADJUST, AnalyticsData.ETS).map { privacy.isConsentAccepted(it) })
        privacy.clear()
        assertEquals(EPrivacyConsentState.UNKNOWN, privacy.state)
    }

    @Test
    fun apiReportsTheConsentOfEachPartner() {
        server.answer(1)
        val consent = startConsent(context)
        // The test observers subscribe before the flow starts, so they catch every emission.
        val ads = consent.adsConsentObservable.test()
        val analytics = consent.analyticsPrivacyObservable.test()
        val flow = consent.consentFlowCompletable.test()
        startFlow(consent)
        assertTrue(consent.privacyFlowCompletable.test().awaitTerminalEvent(10, TimeUnit.SECONDS))
        val gdpr = consent.consentManager.gdprManager

        // Ad preferences saved: purposes 1-4 only, every vendor but the Google one (755), AppLovin only.
        val vendorList = gdpr.vendorListProvider.getVendorList().get()
        // Clearing purposes 5 to 11 leaves "11110000000". The casts reach the mutable setters of
        // the sets the helper built.
        val choice = VendorListStateInfoHelperImpl.createAcceptAllInfo(vendorList)
            .apply { (5..11).forEach { (purposes as MutableEasyBitSet).clear(it) } }
        (choice.vendors as MutableEasyBitSet).clear(GOOGLE_VENDOR_ID)
        // The partner info accepts applovin alone, which is why only applovin is personalised
        // below.
        gdpr[GdprConsentState.PARTIAL, vendorList, choice] = AdsPartnerListStateInfo(mapOf("applovin" to true))
        consent.consentManager.privacyManager.acceptAll()
        // The flow completable is awaited only after this call.
        consent.consentManager.setAllConsentProvided()

        flow.awaitTerminalEvent(10, TimeUnit.SECONDS)
        flow.assertComplete()
        assertEquals(Region.EU.value, consent.applies)
        assertEquals("11110000000", consent.TCFPurposes)
        // purposes is keyed by the purpose id as text and gives 1 for accepted and 0 for not.
        assertEquals(1 to 0, consent.purposes["4"] to consent.purposes["5"])
        assertFalse(consent.isGoogleVendorEnabled)
        await { ads.values().lastOrNull()?.gdprConsentState == GdprConsentState.PARTIAL }
        val last = ads.values().last()
        assertEquals(listOf(false, true, false), listOf("admob", "applovin", "unityads").map { last.isPersonalized(it) })
        // Adjust turns true in the analytics consent once privacyManager.acceptAll has run.
        await { analytics.values().lastOrNull()?.consentMap?.get(AnalyticsService.ADJUST) == true }
        assertTrue(analytics.values().last().isPersonalized(AnalyticsService.FIREBASE))
    }
}
