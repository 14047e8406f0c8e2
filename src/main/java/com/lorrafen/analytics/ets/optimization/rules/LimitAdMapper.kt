/*
 * Codes the limit_ad flag into one bit.
 */
package com.lorrafen.analytics.ets.optimization.rules

internal class LimitAdMapper : BaseEventParamMapper(
    "limit_ad",
    bitLength = 1,
    defaultValue = 0
) {

    /**
     * Integer 1 and string "1" both map to 1; a Boolean becomes "true" and falls back to 0.
     */
    override fun getParamValuesMap(): Map<String, Int> =
        mapOf(
            map(0, "0"),
            map(1, "1")
        )

}
