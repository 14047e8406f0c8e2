/*
 * Walks an EasyBitSet by id from 1 through length, either testing bits with a predicate or writing
 * them out as a string of 0 and 1.
 */
package com.lorrafen.consent2.utils

internal inline fun EasyBitSet.all(predicate: (Boolean) -> Boolean): Boolean {
    // A set with no bits returns true without calling the predicate at all.
    if (length == 0) return true
    val length = length
    for (element in 1..length) if (!predicate(get(element))) return false
    return true
}

internal inline fun EasyBitSet.any(predicate: (Boolean) -> Boolean): Boolean {
    // Likewise, a set with no bits returns false without calling the predicate.
    if (length == 0) return false
    val length = length
    for (element in 1..length) if (predicate(get(element))) return true
    return false
}

/**
 * Bits from id 1 to [EasyBitSet.length] as a string of 0 and 1
 */
internal fun EasyBitSet.toTcfString(): String {
    return when (length) {
        0 -> ""
        else -> StringBuilder().also { sb ->
            for (i in 1..length) {
                sb.append(if (get(i)) 1 else 0)
            }
        }.toString()
    }
}
