/*
 * Maps the server's integer region codes to regulation regions. Any code that has no entry
 * resolves to UNKNOWN.
 */
package com.lorrafen.consent2.applies

import com.lorrafen.PublicApi

/**
 * Describes possible user regions
 */
@PublicApi
enum class Region(val value: Int) {
    /**
     * No information about user's region
     */
    UNKNOWN(-1),

    /**
     * GDPR regulation applies
     */
    EU(1),

    /**
     * US_CA regulation applies
     */
    US_CA(2),

    /**
     * Other regulation applies
     */
    OTHER(0);

    companion object {
        /**
         * A linear search over the entries, so 2 gives US_CA while null or 5 gives UNKNOWN.
         */
        fun fromInt(value: Int?): Region {
            return values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
