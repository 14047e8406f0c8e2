/*
 * Checks Velsavio's two queues and its activity listeners on one activity built with setup. A Main
 * task must run on a thread named Main. An AndroidUi task must run on the main looper's thread. A
 * listener must hear pause, resume and destroy in the order the controller drives them.
 */
package com.velsavio.framework

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VelsavioTest {

    @Test
    fun queuedTasksRunOnTheirThreadAndListenersFollowTheActivity() {
        val controller = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup()
        assertSame(controller.get(), Velsavio.getActivity())

        val threads = mutableListOf<String>()
        // The Main task runs on another thread, so the test blocks on this latch for up to five
        // seconds. The AndroidUi task is posted to the main looper and runs only when idle is
        // called.
        val gameThreadDone = CountDownLatch(1)
        Velsavio.queueEvent(ThreadingContext.Main) { threads += Thread.currentThread().name; gameThreadDone.countDown() }
        gameThreadDone.await(5, TimeUnit.SECONDS)
        Velsavio.queueEvent(ThreadingContext.AndroidUi) { threads += Thread.currentThread().name }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Main", Looper.getMainLooper().thread.name), threads)

        val calls = mutableListOf<String>()
        Velsavio.addListener(object : AbstractActivityListener() {
            override fun onPause() { calls += "pause" }
            override fun onResume() { calls += "resume" }
            override fun onDestroy() { calls += "destroy" }
        })
        // The listener overrides nothing for stop, so the recorded list is pause, resume, pause,
        // destroy.
        controller.pause().resume().pause().stop().destroy()
        assertEquals(listOf("pause", "resume", "pause", "destroy"), calls)
    }
}
