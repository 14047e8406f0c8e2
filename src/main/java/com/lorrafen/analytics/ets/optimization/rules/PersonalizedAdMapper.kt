/*
 * Supplies the "personalized_ads" table, where the text "0" maps to id 0 and "1" to id 1.
 */
package com.lorrafen.analytics.ets.optimization.rules

/**
 * Param mapper for the "personalized_ads" event parameter.
 */
class PersonalizedAdMapper : BaseEventParamMapper("personalized_ads", 1, 0) {

    /**
     * Mapping of "personalized_ads" string values to their integer ids.
     */
    override fun getParamValuesMap(): Map<String, Int> {
        // Keys are strings, so a value such as "true" matches neither.
        return mapOf(
            map(0, "0"),
            map(1, "1")
        )
    }
}
