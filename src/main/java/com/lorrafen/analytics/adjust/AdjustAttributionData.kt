/*
 * Status emitted when Adjust reports a network. campaign is null when empty, and costAmount may
 * also be null.
 */
package com.lorrafen.analytics.adjust

import com.lorrafen.ModulesApi

@ModulesApi
data class AdjustAttributionData(
    val network: String,
    val campaign: String?,
    /**
     * Install cost. Can be not null only if
     * [AdjustConfig.enableCostDataInAttribution] was enabled before [Adjust.initSdk] call.
     */
    val costAmount: Double?,
) : AdjustAttributionStatus
