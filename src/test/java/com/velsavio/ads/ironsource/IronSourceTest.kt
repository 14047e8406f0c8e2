/*
 * Initialises IronSource with a segment of six custom values, then sets the user id and both
 * consents. It checks the SDK's log lines in order, plus a single start callback.
 */
package com.velsavio.ads.ironsource

import com.lorrafen.consent2.await
import com.velsavio.ads.ShadowIronSourceWrapper
import com.velsavio.ads.logged
import com.velsavio.ads.startGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** IronSource, direct: the SDK's start, as the engine starts it; the SDK is the stand-in of stubs/sdk. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowIronSourceWrapper::class])
class IronSourceTest {

    @Test
    fun initialisesWithItsSegmentThenTakesTheUserIdAndConsent() {
        startGame()
        IronSourceWrapper.setLoggingDebug(true)
        // Six values is one over the limit: the log warns, and the segment keeps a to e, the first
        // five in this map's iteration order.
        val values = hashMapOf("a" to "1", "b" to "2", "c" to "3", "d" to "4", "e" to "5", "f" to "6")
        assertTrue(IronSourceWrapper.initialize("app-key-1", "whales", values))
        // sdkInitialized is already true when initialize returns, before the start callback has
        // arrived.
        assertTrue(IronSourceWrapper.sdkInitialized())
        await { "callSDKInitializedCallback" in ShadowIronSourceWrapper.calls }
        IronSourceWrapper.setUserId("player-7")
        IronSourceWrapper.setGDPRDataProtectionPolicy(true)
        IronSourceWrapper.setCCPADataProtectionPolicy(false)

        // Init is logged once per ad unit, rewarded video then banner, followed by onResume. GDPR
        // true becomes setConsent true, and CCPA false becomes do_not_sell=true.
        assertEquals(listOf("IronSource only supports 5 custom values per segment!", "1 - setSegment whales {a=1, b=2, c=3, d=4, e=5}",
            "1 - init app-key-1 [REWARDED_VIDEO]", "1 - init app-key-1 [BANNER]", "1 - onResume", "1 - setDynamicUserId player-7",
            "1 - setConsent true", "1 - setMetaData do_not_sell=true"), logged("IronSource"))
        assertEquals(listOf("callSDKInitializedCallback"), ShadowIronSourceWrapper.calls)
    }
}
