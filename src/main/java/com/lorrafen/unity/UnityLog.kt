/*
 * Log of the Unity bridge. The Java classes of the bridge call it with printf-style formats.
 */
package com.lorrafen.unity

import com.lorrafen.log.BaseLog

object UnityLog : BaseLog(tag = "Unity", loggerNamespace = "com.lorrafen.unity") {

    @JvmStatic
    fun v(format: String, vararg args: Any?) = v { String.format(format, *args) }

    @JvmStatic
    fun e(format: String, vararg args: Any?) = e { String.format(format, *args) }

    @JvmStatic
    fun e(message: String, throwable: Throwable) = e(throwable) { message }
}
