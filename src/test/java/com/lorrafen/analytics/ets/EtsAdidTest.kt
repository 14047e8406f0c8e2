/*
 * Checks that the event tracker stores events but posts nothing until Adjust gives its adid, and
 * then posts everything in one batch. ShadowLateAdjust keeps the getAdid listener and does not
 * answer it, so the test decides when the adid arrives; the foreground and background steps of
 * host.activity are what trigger the batch.
 */
package com.lorrafen.analytics.ets

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.OnAdidReadListener
import com.adjust.sdk.OnIsEnabledListener
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowPlayServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Adjust, enabled, gives its adid only when the test says so. */
@Implements(Adjust::class)
class ShadowLateAdjust {
    companion object {
        /**
         * Set by the tracker's getAdid call; the test later calls onAdidRead on it.
         */
        var listener: OnAdidReadListener? = null

        @JvmStatic
        @Implementation
        fun isEnabled(context: Context, listener: OnIsEnabledListener) = listener.onIsEnabledRead(true)

        @JvmStatic
        @Implementation
        fun getAdid(listener: OnAdidReadListener) {
            this.listener = listener
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseInstallations::class, ShadowFirebaseAnalytics::class, ShadowLateAdjust::class])
class EtsAdidTest {

    private val host = EtsHost(region = 0)

    @After
    fun close() = host.close()

    @Test
    fun nothingIsSentUntilTheAdjustIdIsKnown() {
        host.start()
        // Waits until the tracker has asked for the adid, so the listener can be answered later.
        await { host.isReady && ShadowLateAdjust.listener != null }
        host.activity.setup()
        host.send("immediate", immediate = true)
        host.send("general")
        // The immediate event is not sent but kept as a general one
        await { host.stored().toSet() == setOf("immediate" to false, "general" to false) }
        host.activity.pause().stop()
        // Going to the background is what posts a batch; this fixed wait gives that time to
        // happen, because the absence of a post cannot be awaited.
        Thread.sleep(2000)
        assertEquals(emptyList<List<String>>(), host.posts())

        // Delivering the adid alone posts nothing; the later background step posts the batch.
        ShadowLateAdjust.listener!!.onAdidRead("adid-1")
        await { host.adid == "adid-1" }
        host.activity.restart().resume()
        Thread.sleep(500)
        host.activity.pause().stop()
        await { host.posts().size == 1 }
        // A post is a list of strings destructured as status, path, app id, adid and body; the app
        // id is not checked here.
        val (status, path, _, adid, body) = host.posts()[0]
        assertEquals(listOf("200", "/pack", "adid-1"), listOf(status, path, adid))
        assertEquals(true, body.contains("\"tname\":\"immediate\"") && body.contains("\"tname\":\"general\""))
    }
}
