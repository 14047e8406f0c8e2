/*
 * Checks that Identification's actual ad info, while Play services reports SERVICE_MISSING, is
 * retried 5, 15, 30 and 300 seconds after successive failed checks and then fails with the service
 * error. Play services' availability is a shadow that counts its checks. The computation scheduler
 * is replaced by a TestScheduler, so retry delays pass only when the test moves the clock.
 */
package com.lorrafen.identification

import com.google.android.gms.common.ConnectionResult
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class])
class AdInfoRetryTest {

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun adInfoRetriesAfter5_15_30_300SecondsThenFails() {
        // IO work runs on the calling thread, so each availability check happens as soon as it is
        // scheduled.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        ShadowPlayServices.status = ConnectionResult.SERVICE_MISSING
        // The cached fetch that init starts waits on a clock that never moves.
        RxJavaPlugins.setComputationSchedulerHandler { TestScheduler() }
        val identification = Identification.init(RuntimeEnvironment.getApplication())
        val time = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { time }
        // init has already made its own checks, so the count restarts and only the adInfoActual
        // subscription's checks are counted.
        ShadowPlayServices.checks = 0

        val adInfo = identification.adInfoActual.test()
        // Each round moves the clock to one second before the delay ends, where the count must
        // still be attempt + 1. It then moves one more second to trigger the next check. The
        // delays add up to 5, 20, 50 and 350 s.
        for ((attempt, wait) in listOf(5L, 15L, 30L, 300L).withIndex()) {
            time.advanceTimeBy(wait - 1, TimeUnit.SECONDS)
            assertEquals(attempt + 1, ShadowPlayServices.checks)
            adInfo.assertNoErrors()
            time.advanceTimeBy(1, TimeUnit.SECONDS)
        }
        // One first check plus four retries makes five checks, and the fifth failure is passed on
        // as the error.
        assertEquals(5, ShadowPlayServices.checks)
        adInfo.assertError { it.message == "Google Play services error: SERVICE_MISSING" }
    }
}
