/*
 * Data holder where only context is required, and customData has a default.
 */
package com.velsavio.ulamandroidsdk.parameters

import android.content.Context

data class ShowParameters(
    val context: Context,
    val customData: String = "")
