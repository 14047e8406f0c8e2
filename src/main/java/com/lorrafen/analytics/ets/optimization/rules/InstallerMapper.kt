/*
 * Codes the installer into a single bit.
 */
package com.lorrafen.analytics.ets.optimization.rules

internal class InstallerMapper : BaseEventParamMapper(
    "installer",
    bitLength = 1,
    defaultValue = 0
) {

    /**
     * Any installer string besides the one listed yields 0.
     */
    override fun getParamValuesMap(): Map<String, Int> =
        mapOf(
            map(0, "other"),
            map(1, "com.android.vending"),
        )
}
