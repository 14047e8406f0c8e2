/*
 * Range-checks nullable config values against optional bounds, each of which can be inclusive or
 * exclusive. A value that fails the check is replaced by a default or by null. isValid holds the
 * comparison logic, and validate, validateOrNull and the time variants all delegate to it. The Int
 * helpers map 1 and 0 to true and false.
 */
package com.lorrafen.config.extensions

import com.lorrafen.ModulesApi
import java.util.concurrent.TimeUnit

/**
 * Naive validation
 */
@ModulesApi
fun <T : Comparable<T>> T?.validate(
    min: T? = null,
    minInclusive: Boolean = true,
    max: T? = null,
    maxInclusive: Boolean = true,
    default: T
): T {
    // isValid returns false for null, so the non-null assertion cannot throw here.
    return if (isValid(min, minInclusive, max, maxInclusive)) this!! else default
}

/**
 * Naive validation
 */
@ModulesApi
fun <T : Comparable<T>> T?.validateOrNull(
    min: T? = null,
    minInclusive: Boolean = true,
    max: T? = null,
    maxInclusive: Boolean = true
): T? {
    return if (isValid(min, minInclusive, max, maxInclusive)) this!! else null
}

/**
 * Naive validation
 */
@ModulesApi
fun Long?.validateTime(
    timeUnit: TimeUnit,
    min: Long? = timeUnit.convert(Long.MIN_VALUE, TimeUnit.MILLISECONDS),
    minInclusive: Boolean = true,
    max: Long? = timeUnit.convert(Long.MAX_VALUE, TimeUnit.MILLISECONDS),
    maxInclusive: Boolean = true,
    default: Long
): Long {
    // By default the bounds are the Long extremes, read as milliseconds and converted into
    // timeUnit, so only explicit bounds narrow the range.
    return validate(
        min = min,
        minInclusive = minInclusive,
        max = max,
        maxInclusive = maxInclusive,
        default = default
    )
}

/**
 * Naive validation
 */
fun <T : Comparable<T>> T?.isValid(
    min: T? = null,
    minInclusive: Boolean = true,
    max: T? = null,
    maxInclusive: Boolean = true,
): Boolean {
    if (this == null) return false

    min?.also { minValue ->
        val compare = this.compareTo(minValue)
        // Rejects values below min, or equal to min when the bound is exclusive. For example, 5
        // with min 5 fails only when minInclusive is false.
        val condition = if (minInclusive) compare < 0 else compare <= 0
        if (condition) return false
    }

    max?.also { maxValue ->
        val compare = this.compareTo(maxValue)
        // Mirrors the min check for max: with max 10, the value 10 passes when inclusive and fails
        // when exclusive.
        val condition = if (maxInclusive) compare > 0 else compare >= 0
        if (condition) return false
    }

    return true
}

/**
 * Naive validation
 */
@ModulesApi
fun Long?.isValidTime(
    timeUnit: TimeUnit,
    min: Long? = timeUnit.convert(Long.MIN_VALUE, TimeUnit.MILLISECONDS),
    minInclusive: Boolean = true,
    max: Long? = timeUnit.convert(Long.MAX_VALUE, TimeUnit.MILLISECONDS),
    maxInclusive: Boolean = true
): Boolean {
    return isValid(
        min = min,
        minInclusive = minInclusive,
        max = max,
        maxInclusive = maxInclusive)
}

/**
 * Parse boolean value from [Int?] number.
 * Return default value if number less than 0 or more than 1 for [Int.validateBoolean]
 */
@ModulesApi
fun Int?.validateBoolean(default: Boolean): Boolean {
    // Null and any value other than 0 or 1 keep the default. For example, 2 with default true
    // returns true.
    var result = default

    this?.also { boolInt ->
        when (boolInt) {
            1 -> result = true
            0 -> result = false
            else -> {
                //do nothing left default value
            }
        }
    }

    return result
}

/**
 * Parse boolean value from [Int] number, where 0 is false and 1 is true.
 * Return `null` for other values.
 */
@ModulesApi
fun Int.validateBoolean(): Boolean? {
    return when (this) {
        1 -> true
        0 -> false
        else -> null
    }
}
