/*
 * Visits each LinkedMap entry by index, last to first, calling action.
 */
package com.lorrafen.lifecycle.utils

internal inline fun <K, V> LinkedMap<K, V>.forEachReversed(action: (key: K, value: V) -> Unit) {
    for (i in size() - 1 downTo 0) {
        action(keyAt(i), valueAt(i))
    }
}
