/*
 * Runs an unbound, non-sticky service whose only job is to notice when the user removes the app's
 * task, and then force-stop the current session through the shared lifecycle instance. Callers
 * start it with startService and end it with stopService, and nothing ever binds to it.
 */
package com.lorrafen.lifecycle.session

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.lorrafen.lifecycle.Lifecycle

/**
 * Tracks session and calls [SessionTrackerImpl.forceStopSession] when the app task is removed.
 */
internal class SessionService : Service() {

    companion object {

        /**
         * Start service to observe session stopping forced by os.
         */
        internal fun startService(context: Context) {
            val serviceIntent = Intent(context, SessionService::class.java)
            context.startService(serviceIntent)
        }

        /**
         * Stop observing for forced stopped session.
         */
        internal fun stopService(context: Context) {
            val serviceIntent = Intent(context, SessionService::class.java)
            context.stopService(serviceIntent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With START_NOT_STICKY, the system does not recreate the service after it kills the
        // process.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        (Lifecycle.getInstance().asSessionTracker() as? SessionTrackerImpl)?.forceStopSession()
    }
}
