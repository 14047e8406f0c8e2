/*
 * Reads a process name from /proc/<pid>/cmdline, whose arguments are separated by NUL characters.
 */
package com.lorrafen.process

import android.content.Context
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

class CmdProcessNameProvider : ProcessNameProvider {

    override val methodName: String = "cmd"

    @Throws(Exception::class)
    override fun getProcessName(context: Context, processId: Int): String {
        val reader = BufferedReader(InputStreamReader(FileInputStream("/proc/$processId/cmdline")))
        val processName = StringBuilder()
        var c = reader.read()
        // Stops at the first NUL (read returns 0) or at end of stream (-1), so only the first
        // argument is kept, e.g. "app:svc\0x\0" gives "app:svc".
        while (c > 0) {
            processName.append(c.toChar())
            c = reader.read()
        }
        reader.close()
        return processName.toString()
    }
}
