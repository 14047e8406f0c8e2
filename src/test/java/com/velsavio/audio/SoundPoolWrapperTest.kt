/*
 * Checks that the audio bridge loads sounds from the app's assets and from a file under the app's
 * files folder. It also checks that a missing file is reported as a failed load, that a loaded
 * sound plays and stops, and that loading still works after the game activity is destroyed and
 * built again. Each step is checked against engineCalls, which is cleared first so that only that
 * step's lines are compared.
 */
package com.velsavio.audio

import com.lorrafen.consent2.await
import com.velsavio.filesystem.FileManager
import com.velsavio.framework.ShadowDeviceSoundPool
import com.velsavio.framework.ShadowSoundPoolWrapper
import com.velsavio.framework.VelsavioAndroidActivity
import com.velsavio.framework.engineCalls
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoundPoolWrapper::class, ShadowDeviceSoundPool::class])
class SoundPoolWrapperTest {

    @Test
    fun soundsLoadFromTheAssetsAndTheCachesAMissingOneFailsAndALoadedOnePlaysAndStops() {
        val game = Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup()
        val activity = game.get()
        // The file is put under Contents/Caches, because the test expects STORAGE_TEMP with
        // "sounds/cached.wav" to find it there.
        val cached = File(activity.filesDir, "Contents/Caches/sounds/cached.wav")
        cached.parentFile!!.mkdirs()
        // The asset is copied so that the cached file is a real sound, not an empty one.
        activity.assets.open("sounds/silence.wav").use { input -> cached.outputStream().use { input.copyTo(it) } }
        // Starting the activity may already record calls, so the list is emptied before the loads
        // are counted.
        engineCalls.clear()

        SoundPoolWrapper.load(FileManager.STORAGE_BUNDLE, "sounds/silence.wav")
        SoundPoolWrapper.load(FileManager.STORAGE_BUNDLE, "sounds/missing.wav")
        SoundPoolWrapper.load(FileManager.STORAGE_TEMP, "sounds/cached.wav")
        // The loads report later, not inside load, so the test waits for all three lines. The
        // lines are compared as a set, so the order in which they report does not matter. Each
        // line gives the storage (0 for the bundle, 1 for temp), the path, the id and whether the
        // load worked; the missing file gets -1 and false.
        await { engineCalls.size == 3 }
        assertEquals(
            setOf("sound:loaded 0 sounds/silence.wav 1 true", "sound:loaded 0 sounds/missing.wav -1 false", "sound:loaded 1 sounds/cached.wav 2 true"),
            engineCalls.toSet()
        )

        engineCalls.clear()
        // Sound 1 is the silence asset from the loads above; play returns the stream id that stop
        // needs.
        val stream = SoundPoolWrapper.play(1, 1f, 1f, 0, 1f)
        SoundPoolWrapper.stop(1, stream)
        assertEquals(listOf("device:play 1 stream 1", "device:stop 1"), engineCalls)

        // The game's activity is destroyed and made again while the process lives on: sounds still load.
        game.pause().stop().destroy()
        // Only the activity is made again; the same process and static bridge stay, and the reload
        // again reports id 1.
        Robolectric.buildActivity(VelsavioAndroidActivity::class.java).setup()
        engineCalls.clear()
        SoundPoolWrapper.load(FileManager.STORAGE_BUNDLE, "sounds/silence.wav")
        await { engineCalls.isNotEmpty() }
        assertEquals(listOf("sound:loaded 0 sounds/silence.wav 1 true"), engineCalls)
    }
}
