/*
 * Exercises the lifecycle module's trackers over Robolectric activities and fragments. It covers
 * activity and fragment events, foreground and background states, and sessions. Sessions start,
 * merge when the app returns within the timeout, stop after the timeout or when the task is
 * removed, and are counted per app version. The first test uses the module as startLifecycle
 * builds it, and the others wire ActivityTrackerImpl and SessionTrackerImpl by hand. Trackers
 * deliver on a background dispatcher, so results are polled and collected in synchronized lists.
 * Time for the session timeout is moved by idling the main looper.
 */
package com.lorrafen.lifecycle

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lorrafen.consent2.startLifecycle
import com.lorrafen.lifecycle.activity.ActivityState
import com.lorrafen.lifecycle.activity.ActivityTrackerImpl
import com.lorrafen.lifecycle.app.ApplicationState
import com.lorrafen.lifecycle.session.SessionService
import com.lorrafen.lifecycle.session.SessionSettings
import com.lorrafen.lifecycle.session.SessionState
import com.lorrafen.lifecycle.session.SessionTrackerImpl
import java.time.Duration
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the main looper; idleFor on it advances the clock that the session timeout waits
     * on.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Changes the version name that the package manager reports for the app, as a version update
     * would.
     */
    private fun version(app: Application, name: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = name
    }

    /** Trackers collect on LifecycleScope.default (Dispatchers.Default): wait for their result. */
    private fun await(condition: () -> Boolean) = com.lorrafen.consent2.await(15_000, condition)

    @Test
    fun tracksActivitiesFragmentsApplicationAndSessionUntilTaskRemoved() {
        // The module as Modules.initialize builds it; the pause lets the trackers' collectors subscribe.
        val lifecycle = startLifecycle(app).also { Thread.sleep(200) }
        // The lists are synchronized because the subscribers run on the trackers' background
        // threads while the test thread reads them.
        val activityEvents = Collections.synchronizedList(mutableListOf<Int>())
        val appStates = Collections.synchronizedList(mutableListOf<Int>())
        // Only the first element of each activity event, its state code, is kept.
        lifecycle.asActivityObservable().subscribe { activityEvents += it.first }
        lifecycle.asApplicationObservable().subscribe { appStates += it }
        // The session is read through a lambda so that every read sees the tracker's current
        // session.
        val session = { lifecycle.asSessionTracker().session }

        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        // setup takes the activity to resumed. The wait covers both the SessionService start and
        // the single FOREGROUND state.
        await { shadowOf(app).peekNextStartedService() != null && appStates == listOf(ApplicationState.FOREGROUND) }
        // These are the three state codes the activity passes through during setup, in order.
        assertEquals(listOf(100, 101, 102), activityEvents)
        assertSame(activity, lifecycle.activityTracker.resumedActivity)
        // The first activity starts session 1, which is also the first session of this version.
        assertEquals(Triple(1, 1, SessionState.STARTED), Triple(session().id, session().versionId, session().state))
        assertEquals(SessionService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Focus lost for a second blocks the activity; focus regained resumes it
        controller.windowFocusChanged(false)
        // Losing focus adds a fourth event.
        await { activityEvents.size == 4 }
        assertSame(activity, lifecycle.activityTracker.blockedActivity)
        controller.windowFocusChanged(true)
        // After the three setup events come BLOCKED on focus loss and RESUMED on focus regained.
        assertEquals(listOf(ActivityState.BLOCKED, ActivityState.RESUMED), activityEvents.drop(3))

        val fragmentEvents = lifecycle.asFragmentObservable(activity).map { it.first }.test()
        activity.supportFragmentManager.beginTransaction().add(Fragment(), "f").commitNow()
        // commitNow adds the fragment synchronously, so its four state codes are checked without
        // waiting.
        fragmentEvents.assertValues(101, 102, 104, 105)

        controller.pause().stop()
        // Leaving the foreground moves the session to MAY_STOP, not STOPPED, and the application
        // to BACKGROUND.
        await { session().state == SessionState.MAY_STOP && appStates.last() == ApplicationState.BACKGROUND }
        // Removing the task through the service stops the session at once, without waiting for the
        // timeout.
        Robolectric.buildService(SessionService::class.java).create().get().onTaskRemoved(null)
        assertEquals(SessionState.STOPPED, session().state)
        assertFalse(lifecycle.sessionTracker.isSessionActive())

        controller.destroy()
        // Destroying the activity completes its fragment observable.
        await { fragmentEvents.completions() == 1L }
        // With its only activity destroyed, the tracker has no foreground activity.
        assertNull(lifecycle.activityTracker.foregroundActivity)
    }

    @Test
    fun sessionStartsOnUnlockMergesWithinTimeoutStopsAfterItAndCountsPerVersion() {
        // Both trackers are built by hand, and the session tracker is given this activity tracker.
        val activityTracker = ActivityTrackerImpl().apply { register(app) }
        val tracker = SessionTrackerImpl(app, activityTracker)
        // The pause gives the trackers' collectors time to subscribe before any activity starts.
        Thread.sleep(200)
        val keyguard = shadowOf(app.getSystemService(android.app.KeyguardManager::class.java))

        // Started behind the lock screen: the session waits for USER_PRESENT
        keyguard.setKeyguardLocked(true)
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        Thread.sleep(100)
        // The activity is up, but the keyguard is locked, so no session has started.
        assertEquals(SessionState.STOPPED, tracker.session.state)
        keyguard.setKeyguardLocked(false)
        // The session starts only once USER_PRESENT is broadcast after the keyguard unlocks.
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        await { tracker.session.state == SessionState.STARTED }

        // Back within the 10 s timeout: the same session, merged
        controller.pause().stop()
        await { tracker.session.state == SessionState.MAY_STOP }
        // 9 s is under the 10 s timeout, so the session is still in MAY_STOP when the activity
        // returns.
        looper.idleFor(Duration.ofSeconds(9))
        controller.restart().resume()
        await { tracker.session.state == SessionState.MERGED }
        // A merged session keeps id 1.
        assertEquals(1, tracker.session.id)

        // Away longer: stopped, and the return opens the next session
        controller.pause().stop()
        await { tracker.session.state == SessionState.MAY_STOP }
        // The timeout is posted just after the state changes, on the tracker's thread.
        await { looper.idleFor(Duration.ofSeconds(10)); tracker.session.state == SessionState.STOPPED }
        controller.restart().resume()
        await { tracker.session.state == SessionState.STARTED }
        // This is the second session overall and the second of this version.
        assertEquals(2 to 2, tracker.session.id to tracker.session.versionId)

        // A new app version counts its sessions from one, the total goes on
        version(app, "2.0")
        assertEquals(3 to 1, SessionSettings(app).incrementSessionCount())
    }

    @Test
    fun foregroundActivityIsTheLastCreatedOneStillAlive() {
        val tracker = ActivityTrackerImpl().apply { register(app) }
        // Three activities are created in the order a, b, c, and each is taken to resumed.
        val (a, b, c) = List(3) { Robolectric.buildActivity(FragmentActivity::class.java).setup() }
        assertSame(c.get(), tracker.foregroundActivity)
        // Destroying b leaves the foreground activity at c, the last created one still alive.
        b.pause().stop().destroy()
        assertSame(c.get(), tracker.foregroundActivity)
        c.pause()
        // With b destroyed and c paused, a is the only activity in RESUMED.
        assertSame(a.get(), tracker.getActivityInState(intArrayOf(ActivityState.RESUMED)))
        c.stop().destroy()
        // Once c is destroyed, the foreground falls back to a, the only activity left.
        assertSame(a.get(), tracker.foregroundActivity)
        assertEquals(1, tracker.activityCount)
    }
}
