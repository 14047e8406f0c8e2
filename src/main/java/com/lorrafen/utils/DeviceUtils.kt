/*
 * Tells device makers apart whose system UI needs its own handling.
 */
package com.lorrafen.utils

import android.os.Build

fun isXiaomi(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

fun isMeizu(): Boolean = Build.MANUFACTURER.equals("Meizu", ignoreCase = true)
