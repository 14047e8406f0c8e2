/*
 * Reads the game id and API key, first from the plist in the assets. A plist written to the caches
 * folder then takes precedence once the loaded flag is reset by reflection, which makes the reader
 * load again as a new process would.
 */
package com.velsavio.nucleus

import com.dd.plist.NSDictionary
import com.velsavio.framework.VelsavioAndroidActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BunchKeysReaderTest {

    @Test
    fun keysComeFromTheAssetsPlistAndACachedPlistWins() {
        val activity = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup().get()
        BunchKeysReader.init(activity)
        // With no cached file, both keys come from the assets plist.
        assertEquals("velsavio-game" to "velsavio-api-key", BunchKeysReader.gameId() to BunchKeysReader.APIKey())

        val cached = File(activity.filesDir, "Contents/Caches/BunchKeys.plist")
        cached.parentFile!!.mkdirs()
        // Written as an XML property list with the same key names the reader looks up.
        cached.writeText(NSDictionary().apply { put("APIKey", "cached-key"); put("gameId", "cached-game") }.toXMLPropertyList())
        // The keys load once per process: a new start reads them again.
        BunchKeysReader::class.java.getDeclaredField("s_keysLoaded").apply { isAccessible = true }.set(null, false)
        // The reload picks the cached file over the assets one.
        assertEquals("cached-game" to "cached-key", BunchKeysReader.gameId() to BunchKeysReader.APIKey())
    }
}
