package com.velsavio.ulamcppwrapper

import com.velsavio.hubblecppwrapper.ShadowHubbleWrapper
import com.velsavio.ulamandroidsdk.mediation.internal.MediationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A configuration whose networks ULAM does not run: the setup fails at the SDK's time limit. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHubbleWrapper::class, ShadowULAMWrapper::class])
class UlamSetupFailureTest {
    private val host = UlamHost()

    @After
    fun close() = host.close()

    @Test
    fun noSupportedNetworkFailsTheSetup() {
        // Neither listed network has an adapter in ULAM, so no network can start.
        host.data("configurations.json", """[{"type": "ulam_configurations", "name": "networks", "value": "1",
            "networks": [{"network": "adcolony", "app_key": "adcolony-app"}, {"network": "tiktok", "app_key": "tiktok-app"}]}]""")
        host.start()

        // The failure arrives only when the SDK's own time limit runs out.
        host.awaitCall("onULAMFailedToInitialise ULAM SDK initialisation timed out.")
        assertEquals(listOf("onULAMFailedToInitialise ULAM SDK initialisation timed out."), ulamCalls)
        // No adapter was registered for either listed network.
        assertTrue(MediationRegistry.adapters.isEmpty())
    }
}
