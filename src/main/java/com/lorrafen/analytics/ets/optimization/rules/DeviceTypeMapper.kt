/*
 * Codes the device type into 2 bits.
 */
package com.lorrafen.analytics.ets.optimization.rules

internal class DeviceTypeMapper : BaseEventParamMapper(
    "device_type",
    bitLength = 2,
    defaultValue = 0
) {

    /**
     * Two bits cover all four codes, 0 to 3.
     */
    override fun getParamValuesMap(): Map<String, Int> =
        mapOf(
            map(0, "other"),
            map(1, "phone"),
            map(2, "tablet"),
            map(3, "server"),
        )

}
