/*
 * Checks two retry helpers on virtual time. retryOnError is a suspending loop run under runTest,
 * so its waits move the test clock instead of sleeping. RetryWithRule is an RxJava retryWhen
 * handler whose delays run on a TestScheduler installed as the computation scheduler. Each test
 * drives a source that always fails, counts the attempts, and reads the waits, the clock and the
 * final result.
 */
package com.lorrafen.rx

import com.lorrafen.web.request.RequestResult
import com.lorrafen.web.utils.RetriesAbortedException
import com.lorrafen.web.utils.retryOnError
import io.reactivex.Flowable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.TimeUnit

class RetryTest {

    /**
     * Removes the scheduler handler set in the second test, so the TestScheduler does not carry
     * over into later tests.
     */
    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun retryOnErrorWaitsByTheRuleThenGivesTheLastResult() = runTest {
        val waits = mutableListOf<Int>()
        var calls = 0
        val result = retryOnError<String>(onScheduleRetry = { _, s -> waits += s }) {
            calls++
            RequestResult.Error(500, null)
        }
        assertEquals(listOf(3, 7, 15), waits)
        assertEquals(4, calls)
        // The three waits add up to 3 + 7 + 15 = 25 seconds, which runTest's virtual clock shows
        // as 25 000 ms.
        assertEquals(25_000L, currentTime)
        assertTrue(result is RequestResult.Error)

        var attempts = 0
        assertTrue(retryOnError<String> { if (++attempts < 2) RequestResult.Error(500, null) else RequestResult.Success(200, "ok") } is RequestResult.Success)
        // With abortCondition true, the block's success is not returned. The result is an
        // Exception that wraps RetriesAbortedException.
        val aborted = retryOnError<String>(abortCondition = { true }) { RequestResult.Success(200, "never") }
        assertTrue((aborted as RequestResult.Exception).e is RetriesAbortedException)
    }

    @Test
    fun retryWithRuleResubscribesAfterEachDelayAndStopsOnTheStopClass() {
        val scheduler = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        var subscriptions = 0
        val source = Flowable.defer { subscriptions++; Flowable.error<Int>(IOException()) }
        val test = source.retryWhen(RetryWithRule(intArrayOf(1, 2))).test()
        // One virtual second covers the first delay of the rule {1, 2}, so defer runs a second
        // time. Two more seconds give the third subscription, after which the rule is spent and
        // the IOException reaches the subscriber.
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(2, subscriptions)
        scheduler.advanceTimeBy(2, TimeUnit.SECONDS)
        assertEquals(3, subscriptions)
        test.assertError(IOException::class.java)

        // Naming IOException as the stop class ends retrying at the first error, so defer runs
        // only once more: 3 + 1 = 4.
        val stopped = source.retryWhen(RetryWithRule(stopRetryExceptionClass = IOException::class)).test()
        stopped.assertError(IOException::class.java)
        assertEquals(4, subscriptions)
    }
}
