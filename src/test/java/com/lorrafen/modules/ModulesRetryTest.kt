/*
 * Checks that a failed Modules.initialize can be run again. With the app's package removed, the
 * start throws and Consent stays unset. After the package is restored, a second call succeeds and
 * Consent.getInstance returns.
 */
package com.lorrafen.modules

import com.lorrafen.consent2.Consent
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModulesRetryTest {

    @Test
    fun aFailedStartIsTriedAgain() {
        val app = RuntimeEnvironment.getApplication()
        val packageManager = shadowOf(app.packageManager)
        // The package info is kept so the same package can be installed again.
        val info = packageManager.getInternalMutablePackageInfo(app.packageName)
        // The package's own info is unreadable, so the session tracker cannot start
        packageManager.removePackage(app.packageName)
        // Any exception type is accepted from the failed start.
        assertThrows(Exception::class.java) { Modules.initialize(app) }
        // The failed start leaves no Consent instance, so getInstance throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Consent.getInstance() }

        packageManager.installPackage(info)
        Modules.initialize(app)
        Consent.getInstance()
    }
}
