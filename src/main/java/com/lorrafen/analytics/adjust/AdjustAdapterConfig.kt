/*
 * Holds the Adjust revenue flag; empty() uses the default, which is true.
 */
package com.lorrafen.analytics.adjust

data class AdjustAdapterConfig(val sendAdjustRevenue: Boolean) {
    companion object {
        fun empty() = AdjustAdapterConfig(DEFAULT_SEND_ADJUST_REVENUE)
    }
}
