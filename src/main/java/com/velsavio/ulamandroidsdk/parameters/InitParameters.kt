/*
 * Data holder pairing an app key with a Context that may be null.
 */
package com.velsavio.ulamandroidsdk.parameters

import android.content.Context

data class InitParameters(
    val appKey: String,
    val context: Context?)
