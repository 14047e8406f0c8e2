/*
 * Keeps the count of stored batch events in memory, so it can be observed without querying.
 */
package com.lorrafen.analytics.ets.db.dao

import io.reactivex.Observable

internal interface BatchEventCountController {

    fun getValueObservable(): Observable<Long>

    /**
     * Adds [diff], which is negative for deleted events, to the count.
     */
    fun onEventCountChanged(diff: Int)

    /**
     * Reads the count from the database again.
     */
    fun sync()

    fun reset()
}
