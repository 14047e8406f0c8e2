package com.lorrafen.consent2

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Parcel
import androidx.preference.PreferenceManager
import com.lorrafen.analytics.Analytics
import com.lorrafen.consent2.agreement.agap.AgapConsentState
import com.lorrafen.consent2.agreement.ccpa.CcpaConsentState
import com.lorrafen.consent2.agreement.easy.EasyConsentState
import com.lorrafen.consent2.agreement.gdpr.GdprConsentState
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsData
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.applies.AppliesState
import com.lorrafen.consent2.applies.Region
import com.lorrafen.consent2.applies.RegionSource
import com.lorrafen.consent2.di.AnalyticsComponent
import com.lorrafen.consent2.sync.SyncManagerImpl
import com.lorrafen.consent2.sync.SyncRequestManagerImpl
import com.lorrafen.consent2.sync.analytics.SyncManagerLoggerImpl
import com.lorrafen.identification.ShadowAdjust
import com.lorrafen.identification.ShadowFirebaseAnalytics
import com.lorrafen.identification.ShadowFirebaseInstallations
import com.lorrafen.identification.ShadowPlayServices
import com.lorrafen.web.ConnectionManager
import com.lorrafen.web.utils.DeviceInfo
import io.reactivex.Observable
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseInstallations::class, ShadowFirebaseAnalytics::class, ShadowAdjust::class])
class ConsentTest {

    private val context = RuntimeEnvironment.getApplication()
    private val server = ConsentServer()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    @After
    fun stopServer() = server.close()

    @Test
    fun regionIsDetectedByTheServer() {
        val consent = ConsentGraph(context)
        val applies = consent.appliesProvider
        for ((answer, region) in listOf(1 to Region.EU, 2 to Region.US_CA, 0 to Region.OTHER)) {
            server.answer(answer)
            assertEquals(region, applies.requestRegion().get())
            await { consent.ccpaManager.applies == (region == Region.US_CA) }
            assertEquals(region == Region.EU, consent.gdprManager.applies && consent.privacyManager.applies)
        }
        assertEquals(RegionSource.SERVER, applies.regionSource)

        server.down()
        assertEquals(Region.OTHER, applies.requestRegion().get())
        assertTrue(applies.appliesState.value is AppliesState.RequestFailed)
    }

    @Test
    fun vendorListFallsBackToTheEmbeddedListAndRefreshes() {
        val consent = ConsentGraph(context)
        server.down()
        val embedded = consent.vendorListProvider.getVendorList(ignoreRegion = true, useEmbeddedOnError = true).get()
        assertEquals(47, embedded.version)
        // The deleted vendor 77 is not consentable.
        assertEquals(listOf(12, 25, 40, 755), embedded.vendors.map { it.id })

        server.up()
        server.answer(1)
        consent.appliesProvider.requestRegion().get()
        val refreshed = consent.vendorListProvider.getVendorList().get()
        assertEquals(48 to "en", refreshed.version to refreshed.language)
        assertEquals(listOf(12, 25, 40, 60, 755), refreshed.vendors.map { it.id })
        assertEquals(6, runBlocking { consent.gdprManager.getIabPartnersCount() })
    }

    @Test
    fun gdprConsentIsStoredWithTheIabValues() {
        val consent = ConsentGraph(context)
        server.answer(1)
        consent.appliesProvider.requestRegion().get()
        val gdpr = consent.gdprManager

        gdpr.acceptAll()
        await { gdpr.state == GdprConsentState.ACCEPTED }
        assertEquals("11111111111", prefs.getString("IABTCF_PurposeConsents", null))
        assertEquals(mapOf("admob" to true), gdpr.iabPartnersConsent)
        assertEquals(setOf(true), gdpr.boolPartnersConsent.values.toSet())
        assertEquals(3, gdpr.boolPartnersConsent.size)

        gdpr.processConsentStrings(mapOf("IABTCF_TCString" to "CP-tc", "IABGPP_GppSID" to "2", "other" to "x")) { throw it }
        assertEquals("CP-tc" to "2", gdpr.tcfString to gdpr.gppSid)
        assertFalse(prefs.contains("other"))

        gdpr.clear()
        assertEquals(GdprConsentState.UNKNOWN, gdpr.state)
        assertEquals(null, gdpr.consentStateInfo.vendorListStateInfo)
        assertFalse(prefs.all.keys.any { it.startsWith("IABTCF_") })
    }

    @Test
    fun ccpaAgapAndEPrivacyConsent() {
        val consent = ConsentGraph(context)
        server.answer(1)
        consent.appliesProvider.requestRegion().get()

        consent.ccpaManager.state = CcpaConsentState.REJECTED
        assertTrue(consent.ccpaManager.state.doNotSellMyData)

        consent.agapManager.acceptAll()
        await { consent.agapManager.state == AgapConsentState.ACCEPTED }
        assertEquals("2~89.1301.2822.2878~", prefs.getString("IABTCF_AddtlConsent", null))
        assertEquals(4, runBlocking { consent.agapManager.getPartnersCount() })

        assertFalse(consent.privacyManager.isConsentAccepted(AnalyticsData.ADJUST))
        consent.privacyManager.acceptAll()
        assertEquals(EPrivacyConsentState.ACCEPTED, consent.privacyManager.state)
        assertTrue(AnalyticsData.values().all { consent.privacyManager.isConsentAccepted(it) })
        consent.privacyManager.clear()
        assertFalse(consent.privacyManager.isConsentAccepted(AnalyticsData.ETS))
    }

    @Test
    fun consentChangesAreSyncedAndTheAnswerIsStored() {
        val consent = ConsentGraph(context)
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "AdIdService"), AdIdService
        )
        server.answer(1)
        consent.appliesProvider.requestRegion().get()
        consent.identification.setFirebaseIdAccessible(true)
        // Stands in for ConsentManagerImpl (which needs the consent screens): the onboarding is passed.
        val consentManager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ConsentManager::class.java)) { _, method, _ ->
            when (method.name) {
                "getEasyManager" -> consent.easyManager
                "getGdprManager" -> consent.gdprManager
                "getCcpaManager" -> consent.ccpaManager
                "getPrivacyManager" -> consent.privacyManager
                "getAgapManager" -> consent.agapManager
                "getConsentFlowObservable" -> Observable.just(false, true)
                "isInitialCheckPassed" -> true
                else -> throw UnsupportedOperationException(method.name)
            }
        } as ConsentManager
        val analytics = AnalyticsComponent(
            consent.latProvider, consent.appliesProvider, consent.easyManager, consent.gdprManager, consent.ccpaManager, consent.agapManager
        )
        SyncManagerImpl(
            consent.settings.syncSettings, consent.settings.gdprConsentSettings, consent.latProvider, consent.appliesProvider,
            consentManager, consent.lifecycle.sessionTracker, consent.identification, DeviceInfo(context),
            SyncRequestManagerImpl(context, ConnectionManager.getInstance(context), consent.gson),
            SyncManagerLoggerImpl(Analytics.getInstance(), analytics.consentInfoProvider)
        )

        consent.easyManager.state = EasyConsentState.ACCEPTED
        consent.gdprManager.notifyConsentModifyAction()
        consent.gdprManager.acceptAll()
        await { consent.gdprManager.tcfString.isNotEmpty() }
        val sent = server.synced("velsavio-game")!!
        assertTrue(sent, sent.contains("\"consent_easy\":{\"state\":1") && sent.contains("\"vendor_list_version\":48"))
        assertEquals("2", consent.gdprManager.gppSid)
        assertEquals("DBABMA~" + consent.gdprManager.tcfString, consent.gdprManager.gppString)
        assertFalse(consent.settings.syncSettings.shouldSync.get())
    }
}

/** Play services' ad id service: transaction 1 gives the id, 2 the limit-ad-tracking flag. */
private object AdIdService : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        reply!!.writeNoException()
        if (code == 1) reply.writeString("ad-1") else reply.writeInt(0)
        return true
    }
}
