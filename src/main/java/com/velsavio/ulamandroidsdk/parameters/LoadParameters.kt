/*
 * Data holder where only context is required, and bidPayload and userId have defaults.
 */
package com.velsavio.ulamandroidsdk.parameters

import android.content.Context

data class LoadParameters(
    val context: Context,
    val bidPayload: String? = null,
    val userId: String = "")
