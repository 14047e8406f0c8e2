package com.velsavio.nucleus

import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ConsentServer
import com.lorrafen.consent2.await
import com.lorrafen.consent2.get
import com.lorrafen.consent2.validatedWifi
import com.velsavio.framework.VelsavioAndroidActivity
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentsCacheUtilsTest {

    companion object {
        private lateinit var server: ConsentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Started once for every test in the class and closed in stopServer.
            server = ConsentServer().apply { answer(1) }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }

    @Test
    fun cachedPurposesAreWhatTheConsentModuleStoredAfterGdprAcceptance() {
        // online, so that the region and the vendor list come from the stand-in
        validatedWifi(RuntimeEnvironment.getApplication())
        Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup()
        // Empty before any consent has been given.
        assertEquals("", ConsentsCacheUtils.getCachedTCFPurposes())

        // What the consent screens do: start the flow, accept the terms, load the vendor list, accept all.
        val manager = Consent.getInstance().consentManager
        // blockingAwait fails the test if the start does not complete within 10 seconds.
        manager.start().timeout(10, TimeUnit.SECONDS).blockingAwait()
        manager.acceptEasyConsent()
        manager.gdprManager.vendorListProvider.getVendorList().get()
        manager.acceptAllConsent()
        await { ConsentsCacheUtils.getCachedTCFPurposes().isNotEmpty() }
        // Eleven characters, each 1, after acceptAllConsent.
        assertEquals("11111111111", ConsentsCacheUtils.getCachedTCFPurposes())
    }
}
