/*
 * Moves between nullable values and Option: non-null becomes Some, null becomes None, and orNull
 * reverses it. A stream of Some(1), None, Some(2) narrows to Some(1), Some(2).
 */
package com.lorrafen.rx

import io.reactivex.Observable

/**
 * A value that may be absent, for streams that cannot carry null.
 */
sealed class Option<out T>

data class Some<out T>(val value: T) : Option<T>()

object None : Option<Nothing>()

/**
 * A helper method to wrap given value in Some<T> monad.
 * This is useful if you are dealing with potential 'null' values.
 */
fun <T : Any> T?.toOption(): Option<T> =
    if (this != null) Some(this) else None

/**
 * A helper function to unwrap underlying value from Some<T> or return null
 */
fun <T> Option<T>.orNull(): T? {
    if (this is Some)
        return this.value
    return null
}

/**
 * Keeps only Some<T> items of the stream.
 */
fun <T> Observable<Option<T>>.filterIsSome(): Observable<Some<T>> =
    filter { it is Some<*> }
        .map { it as Some<T> }
