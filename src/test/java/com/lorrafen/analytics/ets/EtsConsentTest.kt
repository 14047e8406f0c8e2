/*
 * Checks that the event tracker's storage follows privacy consent: events sent before consent wait
 * and are stored once consent is given, while withdrawing consent deletes everything stored and
 * stops new events from being stored. Unlike the other ETS tests, this host needs consent before
 * it stores anything. Fixed sleeps back the empty checks, because an absence cannot be awaited.
 */
package com.lorrafen.analytics.ets

import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.consent2.agreement.gdpr.analyticslist.AnalyticsListStateInfo
import com.lorrafen.consent2.agreement.privacy.EPrivacyConsentState
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowPlayServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseInstallations::class, ShadowFirebaseAnalytics::class, ShadowAdjust::class])
class EtsConsentTest {

    private val host = EtsHost(region = 1)

    @After
    fun close() = host.close()

    @Test
    fun eventsAreStoredOnlyWithEtsConsentAndDeletedWhenItIsWithdrawn() {
        host.start()
        host.send("before_consent")
        // Nothing is stored yet, but the event is kept: once consent is given it is among the two
        // stored below.
        Thread.sleep(1000)
        assertEquals(emptyList<Pair<String, Boolean>>(), host.stored())

        // Consent given: the tracker gets ready and the events that waited are stored
        host.consent.consentManager.privacyManager.acceptAll()
        host.send("with_consent")
        await { host.stored().size == 2 }
        // Saved on io threads, in any order
        assertEquals(setOf("before_consent" to false, "with_consent" to false), host.stored().toSet())

        // Withdrawn: everything stored is deleted, and new events are not stored
        host.consent.consentManager.privacyManager[EPrivacyConsentState.REJECTED] = AnalyticsListStateInfo.rejectAllState
        await { host.stored().isEmpty() }
        host.send("after_withdrawal")
        Thread.sleep(1000)
        assertEquals(emptyList<Pair<String, Boolean>>(), host.stored())
    }
}
