/*
 * Lets the first item of an Observable through at once, then debounces every later item by the
 * given timeout.
 */
package com.lorrafen.consent2.utils

import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal fun <T> Observable<T>.debounceFirst(timeout: Long, unit: TimeUnit): Observable<T> {
    return publish { shared ->
        shared.take(1).mergeWith(shared.skip(1).debounce(timeout, unit))
    }
}
