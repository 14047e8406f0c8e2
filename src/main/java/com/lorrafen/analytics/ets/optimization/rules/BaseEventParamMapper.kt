/*
 * Maps one named bundle parameter to a small integer code of fixed bit width.
 */
package com.lorrafen.analytics.ets.optimization.rules

import android.os.Bundle

abstract class BaseEventParamMapper(
    val paramName: String,
    val bitLength: Int,
    private val defaultValue: Int
) {

    protected abstract fun getParamValuesMap(): Map<String, Int>

    fun mapEventParam(eventParams: Bundle): Int {
        // Any value type is compared by its toString; a missing key, null or unlisted string gives
        // defaultValue.
        return eventParams.get(paramName)?.toString()?.let { getParamValuesMap()[it] }
            ?: defaultValue
    }

    /**
     * Takes the code first and flips it into a key-to-code pair for mapOf.
     */
    protected fun <A, B> map(param: A, value: B): Pair<B, A> = Pair(value, param)
}
