package com.lorrafen.lifecycle.sessionrelay

import com.lorrafen.PublicApi

import kotlinx.coroutines.flow.Flow

/**
 * Public interface to access [SessionRelayState]
 */
@PublicApi
public interface SessionRelayTracker {

    /**
     * Returns a [Flow] of [SessionRelayState].
     */
    public fun asSessionRelayStateFlow(): Flow<SessionRelayState>
}
