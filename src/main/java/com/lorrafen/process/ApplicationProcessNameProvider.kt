/*
 * Returns the name that Application.getProcessName reports for the calling process; context and
 * processId are unused.
 */
package com.lorrafen.process

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.os.Build

class ApplicationProcessNameProvider : ProcessNameProvider {

    override val methodName: String = "app"

    @TargetApi(Build.VERSION_CODES.P)
    @SuppressLint("NewApi")
    override fun getProcessName(context: Context, processId: Int): String {
        // Needs API 28 or higher, so callers must check the SDK level before using this provider.
        return Application.getProcessName()
    }
}
