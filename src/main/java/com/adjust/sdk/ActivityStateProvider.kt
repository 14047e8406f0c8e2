/*
 * Gives the Adjust SDK's current session state.
 */
package com.adjust.sdk

internal interface ActivityStateProvider {
    fun getState(): ActivityStateProxy
}
