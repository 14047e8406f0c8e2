/*
 * Initialises Adjust from a config file in the caches folder. An encrypted file that fails to
 * decrypt with the given password logs two errors, with the password masked. A plain plist with an
 * app token and integer fields then starts Adjust in production, and only its session reaches the
 * shadowed server.
 */
package com.velsavio.mcuseracquisition

import android.Manifest
import com.lorrafen.analytics.ShadowAdjustServer
import com.lorrafen.analytics.adjustEnabled
import com.lorrafen.analytics.calls
import com.lorrafen.consent2.await
import com.velsavio.framework.VelsavioAndroidActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjustServer::class])
class MCAdjustWrapperConfigFileTest {

    @Test
    fun anEncryptedConfigIsReportedUnreadAndAPlainOneInitialisesAdjust() {
        val activity = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup().get()
        // Granted here so that Adjust's requests can reach the shadowed server.
        shadowOf(activity.application).grantPermissions(Manifest.permission.INTERNET)
        val caches = File(activity.filesDir, "Contents/Caches").apply { mkdirs() }
        // 48 bytes that fail to decrypt with the given password, so loading the file fails.
        File(caches, "adjust.enc").writeBytes(ByteArray(48) { it.toByte() })
        MCAdjustWrapper.initializeAdjustWithConfigFile(activity, "adjust.enc", "wrong password")
        // Both lines show the password as "***", never the one passed in.
        assertEquals(
            listOf("Something went wrong decrypting initialization file, filename=\"adjust.enc\" | password=\"***\"",
                "Error loading initialization data, filename=\"adjust.enc\" | password=\"***\""),
            ShadowLog.getLogsForTag("MCUserAcquisition").map { it.msg }
        )

        // appToken plus five integer keys, each set to 12, as a plain plist.
        File(caches, "adjust.plist").writeText(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>appToken</key><string>plaintoken12</string>" +
                (listOf("secretId", "info1", "info2", "info3", "info4").joinToString("") { "<key>$it</key><integer>12</integer>" }) +
                "</dict></plist>"
        )
        // A null password reads the file as plain, without decryption.
        MCAdjustWrapper.initializeAdjustWithConfigFile(activity, "adjust.plist", null)
        // Production goes to the India domains first
        await { calls.isNotEmpty() }
        // The production environment's session goes to the app.adjust.net.in host, and no other
        // request is made.
        assertEquals(listOf("adjust:app.adjust.net.in/session plaintoken12 production"), calls)
        assertTrue(adjustEnabled(activity))
    }
}
