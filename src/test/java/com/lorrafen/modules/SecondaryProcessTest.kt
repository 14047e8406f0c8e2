/*
 * Checks that Modules.initialize sets nothing up outside the app's main process. Under a ":remote"
 * process name, isMainProcess is false and Identification is never created.
 */
package com.lorrafen.modules

import com.lorrafen.identification.Identification
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication

@RunWith(RobolectricTestRunner::class)
class SecondaryProcessTest {

    @Test
    fun modulesStartInTheMainProcessOnly() {
        val app = RuntimeEnvironment.getApplication()
        // A process name with a suffix after the package name marks a secondary process.
        ShadowApplication.setProcessName("${app.packageName}:remote")
        assertFalse(MultiProcessApplication.isMainProcess(app))
        Modules.initialize(app)
        // getInstance throws IllegalArgumentException because the skipped start never created
        // Identification.
        assertThrows(IllegalArgumentException::class.java) { Identification.getInstance() }
    }
}
