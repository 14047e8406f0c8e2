/*
 * Reads the current process name by reflection from the static currentProcessName method of
 * android.app.ActivityThread, ignoring both context and processId.
 */
package com.lorrafen.process

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("DiscouragedPrivateApi")
class ActivityThreadProcessNameProvider : ProcessNameProvider {

    override val methodName: String = "activity_thread"

    @Throws(Exception::class)
    override fun getProcessName(context: Context, processId: Int): String {
        // Throws if the class or method cannot be found, if the call fails, or if it returns null.
        return Class.forName("android.app.ActivityThread")
            .getMethod("currentProcessName")
            .invoke(null) as String
    }
}
