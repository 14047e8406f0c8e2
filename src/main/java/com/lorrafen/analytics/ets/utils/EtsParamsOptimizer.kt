/*
 * Runs the EventParamsOptimizer on each event's params before it is stored.
 */
package com.lorrafen.analytics.ets.utils

import com.lorrafen.analytics.ets.config.EtsConfigManager
import com.lorrafen.analytics.ets.domain.EtsEvent
import com.lorrafen.analytics.ets.optimization.EventParamsOptimizer

internal class EtsParamsOptimizer(configManager: EtsConfigManager) : EventParamsProcessor {

    private val optimizer = EventParamsOptimizer(configManager)

    override fun modifyEvent(event: EtsEvent) {
        optimizer.optimize(event.name, event.params)
    }
}
