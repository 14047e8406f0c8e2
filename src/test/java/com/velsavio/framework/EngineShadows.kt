/*
 * Robolectric shadows that play the native game engine in tests: each native callback of the
 * engine's bridges is recorded in `engineCalls`, e.g. "sound:loaded 0 sounds/silence.wav 1 true".
 * ShadowDeviceSoundPool plays the device's sound decoder and mixer.
 */
package com.velsavio.framework

import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import com.velsavio.audio.SoundPoolWrapper
import com.velsavio.input.MCKeyboard
import java.io.FileDescriptor
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.util.Collections
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

val engineCalls: MutableList<String> = Collections.synchronizedList(mutableListOf())

@Implements(SoundPoolWrapper::class)
class ShadowSoundPoolWrapper {
    companion object {
        @JvmStatic @Implementation
        fun nativeOnSoundLoaded(storageType: Int, relativePath: String, streamId: Int, success: Boolean) {
            engineCalls += "sound:loaded $storageType $relativePath $streamId $success"
        }
    }
}

@Implements(MCKeyboard::class)
class ShadowMCKeyboard {
    companion object {
        @JvmStatic @Implementation
        fun MkeyboardCursorChanged(position: Int) { engineCalls += "keyboard:cursor $position" }

        @JvmStatic @Implementation
        fun MkeyboardHeightChanged(oldPercentage: Float, newPercentage: Float) { engineCalls += "keyboard:height $oldPercentage $newPercentage" }

        @JvmStatic @Implementation
        fun MkeyboardInputResponse(text: String) { engineCalls += "keyboard:response $text" }

        @JvmStatic @Implementation
        fun MkeyboardInputCanceled(text: String) { engineCalls += "keyboard:canceled $text" }

        @JvmStatic @Implementation
        fun MkeyboardInputClosed(text: String) { engineCalls += "keyboard:closed $text" }

        /** The game closes the keyboard on its action. */
        @JvmStatic @Implementation
        fun MkeyboardInputActionPressed(text: String): Boolean { engineCalls += "keyboard:action $text"; return true }
    }
}

/**
 * The device's SoundPool: a load reads the sound from its descriptor and reports it on the main
 * looper, as SoundPool's event handler does (status 0 for a WAVE file, 1 for anything else); only
 * loaded sounds play, and a released pool loads none. Plays and stops are recorded in `engineCalls`.
 */
@Implements(SoundPool::class)
class ShadowDeviceSoundPool {
    @RealObject
    private lateinit var pool: SoundPool
    private var listener: SoundPool.OnLoadCompleteListener? = null
    private val loaded = Collections.synchronizedSet(mutableSetOf<Int>())
    private var lastSoundId = 0
    private var lastStreamId = 0
    private var released = false

    @Implementation
    fun setOnLoadCompleteListener(listener: SoundPool.OnLoadCompleteListener?) { this.listener = listener }

    @Implementation
    @Synchronized
    fun _load(fd: FileDescriptor, offset: Long, length: Long, priority: Int): Int {
        if (released) return 0
        val header = ByteBuffer.allocate(12)
        // A positional read: the descriptor stays open and where it was.
        FileInputStream(fd).channel.read(header, offset)
        val wave = String(header.array(), Charsets.US_ASCII).let { it.startsWith("RIFF") && it.endsWith("WAVE") }
        val soundId = ++lastSoundId
        if (wave) loaded += soundId
        Handler(Looper.getMainLooper()).post { listener?.onLoadComplete(pool, soundId, if (wave) 0 else 1) }
        return soundId
    }

    @Implementation
    @Synchronized
    fun _play(soundId: Int, leftVolume: Float, rightVolume: Float, priority: Int, loop: Int, rate: Float, playerIId: Int): Int {
        if (soundId !in loaded) return 0
        engineCalls += "device:play $soundId stream ${++lastStreamId}"
        return lastStreamId
    }

    @Implementation
    fun stop(streamId: Int) { engineCalls += "device:stop $streamId" }

    @Implementation
    @Synchronized
    fun release() { released = true }
}
