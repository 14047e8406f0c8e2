/*
 * Supplies a three-entry table that turns a mediation name into an id from 0 to 2, for the
 * "mediation" parameter.
 */
package com.lorrafen.analytics.ets.optimization.rules

/**
 * Param mapper for the "mediation" event parameter.
 */
class MediationMapper : BaseEventParamMapper("mediation", 2, 0) {

    /**
     * Mapping of "mediation" string values to their integer ids.
     */
    override fun getParamValuesMap(): Map<String, Int> {
        // Keys must match this exact lowercase text.
        return mapOf(
            map(0, "other"),
            map(1, "applovinmax"),
            map(2, "levelplay")
        )
    }
}
