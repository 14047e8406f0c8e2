package com.lorrafen.consent2.lat

import com.lorrafen.PublicApi
import io.reactivex.Observable
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * LAT status provider.
 */
@PublicApi
interface LatProvider {

    /**
     * Current LAT state
     */
    val latState: StateFlow<LatState>

    /**
     * Returns current LAT status.
     */
    fun isLatEnabled(): Boolean

    /**
     * Observe LAT status with reactive streams.
     */
    fun isLatEnabledObservable(): Observable<Boolean>

}

/*
 * Suspends until the LAT state flow emits a value that is no longer the initial placeholder, or
 * returns null after the timeout.
 */
private const val TAG = "[LatProvider]"

/**
 * Helper extension to await for LAT value retrieved from remote.
 */
internal suspend fun StateFlow<LatState>.awaitRemote(timeout: Long = 1000): LatState? =
    withTimeoutOrNull(timeout) {
        // A StateFlow always replays its current value, so without this filter first() would
        // return the placeholder state at once.
        filter {
            !it.isInitialValue // Wait until initial value has been replaced
        }.first()
    }
