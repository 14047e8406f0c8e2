/*
 * Checks that a breadcrumb logged before EmbraceWrapper.init fails with one logged failure. A
 * breadcrumb logged after init reaches the Embrace tag as breadcrumb 1, after the session start
 * line that names the package.
 */
package com.velsavio.embrace

import com.velsavio.framework.VelsavioAndroidActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EmbraceWrapperTest {

    @Test
    fun breadcrumbsAreKeptOnceEmbraceIsStarted() {
        val activity = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup().get()
        EmbraceWrapper.logBreadcrumb("before start")
        EmbraceWrapper.init(activity)
        EmbraceWrapper.logBreadcrumb("level 1")

        // Only the early breadcrumb fails; the later one adds nothing under this tag.
        assertEquals(listOf("logBreadcrumb failed"), ShadowLog.getLogsForTag("EmbraceWrapper").map { it.msg })
        assertEquals(listOf("session started: ${activity.packageName}", "breadcrumb 1: level 1"),
            ShadowLog.getLogsForTag("Embrace").map { it.msg })
    }
}
