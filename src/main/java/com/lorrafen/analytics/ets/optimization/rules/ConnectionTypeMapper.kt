/*
 * Codes the connection type into 3 bits.
 */
package com.lorrafen.analytics.ets.optimization.rules

internal class ConnectionTypeMapper : BaseEventParamMapper(
    "connection_type",
    bitLength = 3,
    defaultValue = 0
) {

    /**
     * Several spellings share one code, and lookup is case-sensitive, so "Wifi" falls back to 0
     * like "other"; 3 bits hold codes 0 to 7.
     */
    override fun getParamValuesMap(): Map<String, Int> =
        mapOf(
            map(0, "other"),
            map(1, "wifi"),
            map(1, "WIFI"),
            map(2, "mobile"),
            map(2, "Mobile"),
            map(2, "MOBILE"),
            map(3, "none"),
            map(4, "Cable/DSL"),
            map(5, "wifi_vpn"),
            map(6, "Cellular"),
            map(6, "CELLULAR"),
            map(7, "mobile_vpn"),
        )

}
