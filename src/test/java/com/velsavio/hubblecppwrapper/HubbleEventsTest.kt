/*
 * Sends engine events through HubbleWrapper to the host's event service and checks both sides: the
 * native callbacks recorded for the answers, and the batches the service received. Before a
 * session, setting can give the host a status or a delay. batches turns each recorded events
 * request into the list of its schema values, so the grouping and order of sends can be compared.
 * Checks that depend on the periodic send job wait with a 20-second limit.
 */
package com.velsavio.hubblecppwrapper

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.lorrafen.consent2.await
import com.velsavio.framework.VelsavioAndroidActivity
import com.velsavio.hubbleandroidsdk.Hubble
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Events sent by the engine through Hubble to the event service, and their answers. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHubbleWrapper::class])
class HubbleEventsTest {

    private val host = HubbleHost()

    @After
    fun close() = host.close()

    /**
     * The host is set up before the session starts. The default user id applies unless a test
     * passes another.
     */
    private fun startSession(userId: String = "user-1") {
        host.setup()
        HubbleWrapper.startSession(userId, "")
    }

    /** The events that reached the stand-in, each batch as the list of its schemas. */
    private fun batches() = host.requests("events").map { batch -> Regex("\"schema\":\"(\\w+)\"").findAll(batch).map { it.groupValues[1] }.toList() }

    @Test
    fun eventsAndTheirAnswersGoBetweenTheEngineAndTheService() {
        startSession()
        // sendEvent answers through processContent with its handler id. sendEventWithRawHandler
        // answers through processRawResponse with the body and status. The queued events get no
        // callback.
        HubbleWrapper.sendEvent(1, "level_up", "{\"level\":2}", "1", 0)
        HubbleWrapper.sendEventWithRawHandler(2, "shop_open", "{}", "1", 0)
        HubbleWrapper.queueEvent(3, "tap", "{\"x\":1}", "1", 0)
        HubbleWrapper.queueEvent(4, "tap", "{\"x\":2}", "1", 0)

        host.awaitCall("processContent 1 1")
        await { calls("processRawResponse 2").isNotEmpty() }
        // The raw body holds a generated request_id and an empty content list, then status 200
        // follows.
        assertTrue(calls("processRawResponse 2").single().matches(Regex("processRawResponse 2 \\{\"request_id\":\"[-\\w]+\",\"content\":\\[]} 200")))
        // the queued events go out together, in one batch of the send job
        await(20_000) { listOf("tap", "tap") in batches() }
        // The two sent events each arrive in a batch of their own, while both taps share one.
        assertEquals(setOf(listOf("level_up"), listOf("shop_open"), listOf("tap", "tap")), batches().toSet())
    }

    @Test
    fun aVipEventGoesOutAtOnce() {
        startSession()
        // Purchase is queued after tap but arrives first: as a VIP name it goes out at once in its
        // own batch, and tap waits for the send job.
        HubbleWrapper.addEventNameToVipList("purchase")
        HubbleWrapper.queueEvent(5, "tap", "{}", "1", 0)
        HubbleWrapper.queueEvent(6, "purchase", "{}", "1", 0)

        await(20_000) { batches().size == 2 }
        assertEquals(listOf(listOf("purchase"), listOf("tap")), batches())
    }

    @Test
    fun aServerErrorComesBack() {
        // The service answers 500 from the start, so the first send fails.
        host.setting("hubbleStatus=500")
        startSession()
        HubbleWrapper.sendEvent(7, "level_up", "{}", "1", 0)

        // The error callback carries the handler id and the HTTP status.
        host.awaitCall("processErrorResponse 7 500")
    }

    @Test
    fun aBatchThatMetAServerErrorIsSentAgainOnceSendingSucceeds() {
        host.setting("hubbleStatus=500")
        startSession()
        HubbleWrapper.sendEvent(13, "level_up", "{}", "1", 0)
        host.awaitCall("processErrorResponse 13 500")

        // Once the service answers 200 again, the failed level_up batch is sent once more after
        // shop_open, giving three batches in that order.
        host.setting("hubbleStatus=200")
        HubbleWrapper.sendEvent(14, "shop_open", "{}", "1", 0)
        host.awaitCall("processContent 1 14")
        await(20_000) { batches().size == 3 }
        assertEquals(listOf(listOf("level_up"), listOf("shop_open"), listOf("level_up")), batches())
    }

    @Test
    fun aTimeoutIsReported() {
        // The service answers after 3000 ms, but the event's timeout is 300 ms, so the engine gets
        // the error with code -7 first.
        host.setting("delayMs=3000")
        startSession()
        HubbleWrapper.sendEvent(8, "level_up", "{}", "1", 300)

        val lateAnswers = AtomicInteger()
        // The failure callback is counted from here on, so the late answer shows up as one call to
        // it.
        Hubble.onTransmissionFailureCallback = { _, _ -> lateAnswers.incrementAndGet() }
        host.awaitCall("processErrorResponse 8 -7")
        // the answer that comes after the timeout reaches nobody
        await { lateAnswers.get() == 1 }
        // The late answer adds no process call; the timeout error stays the only one.
        assertEquals(listOf("processErrorResponse 8 -7"), calls("process"))
    }

    @Test
    fun theQueueOutlivesARestartOfTheProgram() {
        // Android creates the manifest's providers as the program starts; Robolectric leaves it to the test
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // The game activity is built so that the pause and stop below can move the app to the
        // background.
        val game = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup()
        startSession()
        HubbleWrapper.queueEvent(9, "tap", "{\"x\":9}", "1", 0)

        // the game goes to the background: the queue is written out
        game.pause().stop()
        // ProcessLifecycleOwner reports the background after a delay, so the main looper is
        // advanced one second before the file is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val stored = File(host.context.filesDir, "queueData")
        await { stored.exists() && stored.length() > 0 }
        // The tap was not sent before the background, so it exists only in the stored file.
        assertTrue(batches().isEmpty())

        // the program starts again and sets Hubble up: the stored events go out
        Hubble.reset()
        host.setup()
        await(20_000) { batches().isNotEmpty() }
        assertEquals(listOf(listOf("tap")), batches())
        // The escaped event data shows that the stored x value of 9 came through.
        assertTrue("x\\\":9" in host.requests("events").single())
    }

    @Test
    fun eventsQueuedForThePendingUserGoOutUnderTheNewId() {
        // The session starts under Hubble's pending user id. After replacePendingUserId, the
        // queued tap must carry user-2 and no trace of the pending id.
        startSession(Hubble.pendingUserId)
        HubbleWrapper.queueEvent(10, "tap", "{}", "1", 0)
        HubbleWrapper.replacePendingUserId("user-2")

        await(20_000) { batches().isNotEmpty() }
        val batch = host.requests("events").single()
        assertTrue(batch, "\"key\":\"user-2\"" in batch)
        assertFalse(batch, Hubble.pendingUserId in batch)
    }
}
