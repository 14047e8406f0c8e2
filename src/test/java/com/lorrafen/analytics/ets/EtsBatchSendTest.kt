/*
 * Checks when the event tracker posts its stored batch to /pack: a second after going to the
 * background, after 60 s in the foreground, at once when 50 events are stored, and with back-off
 * after server errors. The Rx computation scheduler is replaced by a TestScheduler, so timers run
 * only when advance moves the virtual clock. host.posts() keeps every post in order, and packed
 * reads one as its status, path and event count.
 */
package com.lorrafen.analytics.ets

import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.ShadowFirebaseAnalytics
import com.lorrafen.analytics.ShadowFirebaseInstallations
import com.lorrafen.consent2.await
import com.lorrafen.identification.ShadowPlayServices
import com.google.gson.JsonParser
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowFirebaseInstallations::class, ShadowFirebaseAnalytics::class, ShadowAdjust::class])
class EtsBatchSendTest {

    private val host = EtsHost(region = 0)
    /**
     * Installed only once the host is ready with an adid, so only timers created after that run on
     * this virtual clock.
     */
    private val time = TestScheduler()

    @After
    fun close() = host.close()

    /** Moves the triggers' and back-off's clock once the tracker's threads have settled. */
    private fun advance(seconds: Long) {
        // The sleep lets the tracker's threads schedule their timers first; moving the clock
        // before a timer exists would not fire it.
        Thread.sleep(500)
        time.advanceTimeBy(seconds, SECONDS)
    }

    /**
     * The size of the JSON array is the number of events in that batch.
     */
    private fun packed(post: Int) = host.posts()[post].let { (status, path, _, _, body) ->
        Triple(status, path, JsonParser.parseString(body).asJsonArray.size())
    }

    @Test
    fun batchesArePostedOnBackgroundTimerAndSizeWithBackOffAfterServerErrors() {
        host.start()
        await { host.isReady && host.adid != null }
        RxJavaPlugins.setComputationSchedulerHandler { time }
        host.activity.setup()

        // Going to the background: the batch goes a second later
        repeat(3) { host.send("background_$it") }
        await { host.stored().size == 3 }
        host.activity.pause().stop()
        advance(1)
        await { host.posts().size == 1 && host.stored().isEmpty() }
        assertEquals(Triple("200", "/pack", 3), packed(0))

        // In the foreground: after the batch time (60 s)
        host.activity.restart().resume()
        host.send("timer")
        await { host.stored().size == 1 }
        // At 59 s the timer has not fired, which the post count of 1 shows; the next second
        // reaches 60 s.
        advance(59)
        assertEquals(1, host.posts().size)
        advance(1)
        await { host.posts().size == 2 }
        assertEquals(Triple("200", "/pack", 1), packed(1))

        // At the batch size (50)
        repeat(50) { host.send("size_$it") }
        // The 50th stored event posts at once, without any clock advance.
        await { host.posts().size == 3 }
        assertEquals(Triple("200", "/pack", 50), packed(2))

        // Server errors: the server is left alone 60 s, then 120 s, before the next batch time
        host.answer(500)
        host.send("error")
        // Worked back-off: post 4 comes at the 60 s batch time and fails; post 5 at 60+60 = 120 s
        // later and fails; post 6 at 120+60 = 180 s later, now answered 200.
        advance(60)
        await { host.posts().size == 4 }
        advance(119)
        assertEquals(4, host.posts().size)
        advance(1)
        await { host.posts().size == 5 }
        host.answer(200)
        advance(179)
        assertEquals(5, host.posts().size)
        advance(1)
        await { host.posts().size == 6 && host.stored().isEmpty() }
        // Dropping the first three successful posts leaves the statuses of the three tries.
        assertEquals(listOf("500", "500", "200"), host.posts().drop(3).map { it[0] })
    }
}
