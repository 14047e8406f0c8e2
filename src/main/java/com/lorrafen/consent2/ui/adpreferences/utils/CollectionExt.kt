/*
 * Summarizes a checkbox-like selection as a tri-state Boolean: true when every item is set, false
 * when none is, and null when the items are mixed.
 */
package com.lorrafen.consent2.ui.adpreferences.utils

import com.lorrafen.consent2.utils.EasyBitSet

internal fun <T> Collection<T>.getSelectionState(bitSet: EasyBitSet, extractId: (T) -> Int): Boolean? {
    return this.map { bitSet[extractId(it)] }.getSelectionState()
}

/**
 * An empty collection gives false, because allChecked needs at least one item; [true, false] gives
 * null.
 */
internal fun Collection<Boolean>.getSelectionState(): Boolean? {
    val allChecked = this.isNotEmpty() && this.all { it }
    val noneChecked = this.none { it }
    return when {
        allChecked -> true
        noneChecked -> false
        else -> null
    }
}

internal inline fun <reified T> Collection<*>.firstIsInstance(): T {
    return this.firstOrNull { it is T } as T
}
