/*
 * Inserts events with timestamps 21 and 19 days old directly into the store and checks that a
 * session start deletes only the older one, which places the lifetime between 19 and 21 days.
 * Before the session both are still stored, so deletion happens at session start and not on
 * insert.
 */
package com.lorrafen.analytics.ets

import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowPlayServices
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseInstallations::class, ShadowFirebaseAnalytics::class, ShadowAdjust::class])
class EtsCleanUpTest {

    private val host = EtsHost(region = 0)

    @After
    fun close() = host.close()

    @Test
    fun eventsOlderThanTheLifetimeAreDeletedOnSessionStart() {
        host.start()
        await { host.isReady }
        val now = System.currentTimeMillis()
        host.insert("21_days_old", now - TimeUnit.DAYS.toMillis(21))
        host.insert("19_days_old", now - TimeUnit.DAYS.toMillis(19))
        // Fixed wait, then a check that nothing was removed before any session started.
        Thread.sleep(500)
        assertEquals(2, host.stored().size)

        host.activity.setup()
        // The second element is false because the event was inserted as a general one, not an
        // immediate one.
        await { host.stored() == listOf("19_days_old" to false) }
    }
}
