/*
 * Gives typed getters for Android system services. windowManager, powerManager and keyguardManager
 * cast with as? and yield null when the service is missing or of another type. connectivityManager
 * and activityManager cast directly.
 */
package com.lorrafen.extensions

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.PowerManager
import android.view.WindowManager

/**
 * Null safe version of [Context.getSystemService].
 */
private inline fun <reified T> Context.systemService(name: String): T? = getSystemService(name) as? T

val Context.windowManager: WindowManager?
    get() = systemService(Context.WINDOW_SERVICE)

val Context.powerManager: PowerManager?
    get() = systemService(Context.POWER_SERVICE)

val Context.keyguardManager: KeyguardManager?
    get() = systemService(Context.KEYGUARD_SERVICE)

/**
 * A direct cast throws, rather than returning null, when the service lookup returns null.
 */
val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

val Context.activityManager: ActivityManager
    get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
