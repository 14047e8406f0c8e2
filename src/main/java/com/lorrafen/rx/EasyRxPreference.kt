/*
 * Defines a typed, observable preference that can be read, written, checked for presence, deleted
 * and streamed, plus a Converter that maps custom types to and from the stored String.
 */
package com.lorrafen.rx

import androidx.annotation.WorkerThread
import com.lorrafen.ModulesApi
import io.reactivex.Observable

//---------------------------------------------
// This is just wrapper for Rx-Preferences
//---------------------------------------------
@ModulesApi
interface EasyRxPreference<T> {

    fun isSet(): Boolean

    fun get(): T

    fun set(value: T)

    fun asObservable(): Observable<T>

    fun delete()

    interface Converter<T> {
        @WorkerThread
        fun deserialize(serialized: String): T

        @WorkerThread
        fun serialize(value: T): String
    }
}
