package com.velsavio.mcuseracquisition

import com.lorrafen.analytics.ShadowAdjust
import com.lorrafen.analytics.calls
import com.velsavio.framework.VelsavioAndroidActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAdjust::class])
class MCAdjustWrapperConfigFileTest {

    @Test
    fun anEncryptedConfigIsReportedUnreadAndAPlainOneInitialisesAdjust() {
        val activity = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup().get()
        val caches = File(activity.filesDir, "Contents/Caches").apply { mkdirs() }
        File(caches, "adjust.enc").writeBytes(ByteArray(48) { it.toByte() })
        MCAdjustWrapper.initializeAdjustWithConfigFile(activity, "adjust.enc", "wrong password")
        assertEquals(
            listOf("Something went wrong decrypting initialization file, filename=\"adjust.enc\" | password=\"***\"",
                "Error loading initialization data, filename=\"adjust.enc\" | password=\"***\""),
            ShadowLog.getLogsForTag("MCUserAcquisition").map { it.msg }
        )

        File(caches, "adjust.plist").writeText(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict><key>appToken</key><string>plaintoken</string>" +
                (listOf("secretId", "info1", "info2", "info3", "info4").joinToString("") { "<key>$it</key><integer>12</integer>" }) +
                "</dict></plist>"
        )
        MCAdjustWrapper.initializeAdjustWithConfigFile(activity, "adjust.plist", null)
        assertEquals(listOf("adjust:init plaintoken production"), calls)
        assertEquals(listOf("adjust.net.in", "adjust.com"), ShadowAdjust.config!!.urlStrategyDomains)
    }
}
