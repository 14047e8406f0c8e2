/*
 * Holds one session's identifiers and its state. It logs the state when created and on every
 * change, and publishes it through a state flow that observers can collect. Once the state reaches
 * STOPPED, no further change is allowed.
 */
package com.lorrafen.lifecycle.session

import com.lorrafen.lifecycle.log.LifecycleLog
import java.util.logging.Level
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asStateFlow

internal class SessionImpl(
    id: Pair<Int, Int>,
    @SessionState state: Int
) : Session {

    override val id: Int = id.first
    override val versionId: Int = id.second

    private val stateFlow: MutableStateFlow<Int> = MutableStateFlow(state)

    @SessionState
    override var state: Int = state
        set(value) {
            // The check looks at the old value, so a single move to STOPPED succeeds, but any
            // later assignment, even STOPPED again, throws IllegalArgumentException.
            require(field != SessionState.STOPPED) { "Unable to change Session state after it was finished" }
            field = value
            if (LifecycleLog.isEnabled) LifecycleLog.logger.log(Level.INFO, toString())
            stateFlow.value = value
        }

    init {
        if (LifecycleLog.isEnabled) LifecycleLog.logger.log(Level.INFO, toString())
    }

    override fun asFlow(): Flow<Int> {
        return stateFlow.asStateFlow()
    }

    override fun isActive(): Boolean = state != SessionState.STOPPED

    override fun toString(): String =
        "[Session] ${SessionState.toString(state)}: id=$id, vid=$versionId"
}
