/*
 * Records whether the stored region was set manually or from a server response.
 */
package com.lorrafen.consent2.applies

/**
 * Describes possible options for a region source
 */
enum class RegionSource(val value: Int) {
    /**
     * Region was set manually
     */
    MANUAL(1),

    /**
     * Region was set by response from server
     */
    SERVER(2);

    companion object {
        /**
         * A null or unmatched value, such as 3, falls back to MANUAL.
         */
        fun fromInt(value: Int?): RegionSource {
            return values().firstOrNull { it.value == value } ?: MANUAL
        }
    }
}
