package com.velsavio.ulamandroidsdk.utils

import android.content.Context

import java.lang.ref.WeakReference

/**
 * The context the SDK was initialised with (the game's activity), held weakly.
 */
object ContextHolder {
    @Volatile
    var context: WeakReference<Context>? = null
}
