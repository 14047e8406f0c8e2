package com.lorrafen.consent2.lat

import com.lorrafen.PublicApi
import io.reactivex.Observable
import kotlinx.coroutines.flow.StateFlow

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
