/*
 * One way of finding the name of a process; methodName tells which.
 */
package com.lorrafen.process

import android.content.Context

interface ProcessNameProvider {
    val methodName: String
    fun getProcessName(context: Context, processId: Int): String
}
