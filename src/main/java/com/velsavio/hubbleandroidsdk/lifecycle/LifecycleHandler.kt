/*
 * Observes the whole app process's lifecycle and passes each foreground or background transition
 * to Hubble, logging it at DEBUG first.
 */
package com.velsavio.hubbleandroidsdk.lifecycle

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.velsavio.hubbleandroidsdk.Hubble
import com.velsavio.hubbleandroidsdk.logger.LogLevel

public class LifecycleHandler : DefaultLifecycleObserver {

    internal fun registerOnMainThread() {
        // Posting to the main looper lets callers on any thread register this handler, because
        // lifecycle observers must be added on the main thread.
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        Hubble.logger.log(LogLevel.DEBUG, "Application came to foreground.")
        Hubble.onAppComingToForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        Hubble.logger.log(LogLevel.DEBUG, "Application went to background.")
        Hubble.onAppGoingToBackground()
    }
}
