/*
 * The setters that event builders share; each returns the builder, and the two-argument ones are
 * operators, so `builder[KEY] = value` sets a parameter.
 */
package com.lorrafen.analytics.event

import android.os.Bundle

@Suppress("TooManyFunctions")
interface BuilderApi<out T> {
    operator fun set(key: String, value: Int): T
    operator fun set(key: Enum<*>, value: Int): T
    operator fun set(key: String, value: Double): T
    operator fun set(key: Enum<*>, value: Double): T
    operator fun set(key: String, value: Float): T
    operator fun set(key: Enum<*>, value: Float): T
    operator fun set(key: String, value: Boolean): T
    operator fun set(key: Enum<*>, value: Boolean): T
    operator fun set(key: String, value: Long): T
    operator fun set(key: Enum<*>, value: Long): T
    operator fun set(key: String, value: Any?): T
    operator fun set(key: Enum<*>, value: Any?): T
    fun set(data: Map<String, *>): T
    fun set(data: Bundle): T
    fun builder(): T
}
