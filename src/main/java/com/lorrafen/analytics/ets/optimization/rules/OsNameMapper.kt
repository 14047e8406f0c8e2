/*
 * Supplies the "os_name" table, which lists only "android" (1) besides "other" (0).
 */
package com.lorrafen.analytics.ets.optimization.rules

/**
 * Param mapper for the "os_name" event parameter.
 */
class OsNameMapper : BaseEventParamMapper("os_name", 1, 0) {

    /**
     * Mapping of "os_name" string values to their integer ids.
     */
    override fun getParamValuesMap(): Map<String, Int> {
        // Matching is exact, so "Android" matches no key.
        return mapOf(
            map(0, "other"),
            map(1, "android")
        )
    }
}
