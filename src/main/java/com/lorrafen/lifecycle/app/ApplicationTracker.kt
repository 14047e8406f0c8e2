/*
 * Declares the public contract for knowing whether the app has a visible activity: the current
 * state read directly, and a Flow of later state changes that can optionally begin with the
 * current foreground state.
 */
package com.lorrafen.lifecycle.app

import android.app.Application
import com.lorrafen.PublicApi
import kotlinx.coroutines.flow.Flow

@PublicApi
interface ApplicationTracker {

    /**
     * Returns root application.
     */
    val application: Application

    /**
     * Returns current application state. By default it is [ApplicationState.BACKGROUND]
     */
    val applicationState: Int

    /**
     * Returns boolean if is application in foreground.
     */
    val isInForeground: Boolean

    /**
     * Returns [Flow] that emits [ApplicationState] values.
     *
     * @param respectToForegroundStatus - `true` to receive initial [ApplicationState] if it is in [ApplicationState.FOREGROUND]
     */
    fun asFlow(respectToForegroundStatus: Boolean = false): Flow<Int>
}
