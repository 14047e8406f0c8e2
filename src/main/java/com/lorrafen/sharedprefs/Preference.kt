/*
 * Public contract for one stored value: read, write, delete, check presence, and observe as a
 * Flow. Converter maps a custom type to and from a String.
 */
package com.lorrafen.sharedprefs

import com.lorrafen.ModulesApi
import kotlinx.coroutines.flow.Flow

@ModulesApi
public interface Preference<T> {

    public fun get(): T
    public fun set(value: T)
    public fun delete()
    public fun isSet(): Boolean
    public fun asFlow(): Flow<T>

    public interface Converter<T> {
        public fun serialize(value: T?): String
        public fun deserialize(serialized: String): T
    }
}
