/*
 * Starts the app under Robolectric and checks three things. The Application must be
 * VelsavioApplication with its modules already created. The launch intent must name
 * VelsavioAndroidActivity. Building that activity with setup must make it the activity that both
 * Lifecycle and Velsavio hold as resumed. One ConsentServer is opened before all the class's tests
 * and closed after them.
 */
package com.velsavio.framework

import com.lorrafen.analytics.AnalyticsManager
import com.lorrafen.consent2.Consent
import com.lorrafen.consent2.ConsentServer
import com.lorrafen.identification.Identification
import com.lorrafen.lifecycle.Lifecycle
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The program's start: the game's Application, its modules, and the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        /**
         * lateinit: startServer assigns it before any test. stopServer reads it, and would throw
         * if startServer had not run.
         */
        private lateinit var server: ConsentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ConsentServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }

    @Test
    fun theGameStartsWithItsModulesAndResumesTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is VelsavioApplication)
        // Modules.initialize ran in onCreate: each module is there
        Identification.getInstance()
        Consent.getInstance()
        AnalyticsManager.getInstance()
        // The Lifecycle instance is kept so its tracker can be compared with the activity after
        // setup.
        val lifecycle = Lifecycle.getInstance()

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(VelsavioAndroidActivity::class.java.name, launch.component!!.className)
        // setup takes the activity through create, start and resume, so it is resumed when the
        // assertions run.
        val activity = Robolectric.buildActivity(VelsavioAndroidActivity::class.java, launch).setup().get()

        assertSame(activity, lifecycle.activityTracker.resumedActivity)
        assertSame(activity, Velsavio.getActivity())
        println("started: ${activity.javaClass.simpleName} resumed, modules ready")
    }
}
