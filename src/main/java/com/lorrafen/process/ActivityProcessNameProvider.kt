/*
 * Looks a process name up among the ActivityManager's running app processes by matching the
 * entry's pid against processId.
 */
package com.lorrafen.process

import android.content.Context
import com.lorrafen.extensions.activityManager

class ActivityProcessNameProvider : ProcessNameProvider {

    override val methodName: String = "activity"

    override fun getProcessName(context: Context, processId: Int): String {
        // A null process list or no matching pid yields an empty string.
        return context.activityManager.runningAppProcesses
            ?.firstOrNull { processId == it.pid }?.processName
            .orEmpty()
    }
}
