/*
 * Checks that an immediate event is posted at once to /track with the app id and adid, and with a
 * payload that processing has filled in, leaving nothing stored; then that a 500 answer keeps the
 * event in storage as a general one. host.answer switches the status code for the posts that
 * follow.
 */
package com.lorrafen.analytics.ets

import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowPlayServices
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseInstallations::class, ShadowFirebaseAnalytics::class, ShadowAdjust::class])
class EtsImmediateSendTest {

    private val host = EtsHost(region = 0)

    @After
    fun close() = host.close()

    @Test
    fun immediateEventIsPostedToTrackAndKeptAsGeneralWhenTheServerFails() {
        host.start()
        // The adid must be known first, because nothing is posted before it arrives.
        await { host.isReady && host.adid != null }
        host.send("level_up", immediate = true)
        await { host.posts().size == 1 }
        val (status, path, appId, adid, body) = host.posts()[0]
        assertEquals(listOf("200", "/track", "velsavio-game", "adid-1"), listOf(status, path, appId, adid))
        val event = JsonParser.parseString(body).asJsonObject
        assertEquals("level_up", event["tname"].asString)
        // The params as the processors left them: system params, identifiers and the packed id
        val payload = event["payload"].asJsonObject
        // Values filled in by processing: the device type, the OS name, and the adid taken from
        // ShadowAdjust.
        assertEquals(listOf("phone", "android", "adid-1"), listOf("device_type", "os_name", "adid").map { payload[it].asString })
        assertEquals(true, payload.has("ep_i"))
        // A successful immediate post leaves nothing stored.
        await { host.stored().isEmpty() }

        // A server error keeps the event, now a general one for the next batch
        host.answer(500)
        host.send("level_down", immediate = true)
        // The failed event stays stored, its flag now false, as a general one.
        await { host.posts().size == 2 && host.stored() == listOf("level_down" to false) }
        // Only the status and the path are compared.
        assertEquals("500 /track", host.posts()[1].take(2).joinToString(" "))
    }
}
