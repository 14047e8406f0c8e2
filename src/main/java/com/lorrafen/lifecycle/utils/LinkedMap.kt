/*
 * Visits each LinkedMap entry by index, last to first, calling action.
 */
package com.lorrafen.lifecycle.utils

/**
 * Map keeping insertion order: index 0 is the oldest key, the last index the most recent one.
 * Setting an existing key replaces its value and keeps its position.
 */
internal class LinkedMap<K, V> {

    private val map = LinkedHashMap<K, V>()

    operator fun set(key: K, value: V) {
        map[key] = value
    }

    operator fun get(key: K): V? = map[key]

    fun remove(key: K): V? = map.remove(key)

    fun size(): Int = map.size

    fun keyAt(index: Int): K = map.keys.elementAt(index)

    fun valueAt(index: Int): V = map.values.elementAt(index)
}

internal inline fun <K, V> LinkedMap<K, V>.forEachReversed(action: (key: K, value: V) -> Unit) {
    for (i in size() - 1 downTo 0) {
        action(keyAt(i), valueAt(i))
    }
}
