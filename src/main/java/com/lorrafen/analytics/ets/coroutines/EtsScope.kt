/*
 * Gives the tracker one shared coroutine scope on Dispatchers.Default under a SupervisorJob, so
 * one failing child coroutine does not cancel its siblings or the scope.
 */
package com.lorrafen.analytics.ets.coroutines

import com.lorrafen.analytics.ets.log.EtsTrackerLog
import java.util.logging.Level
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object EtsScope {

    /**
     * Only the exception message is logged, and only when tracker logging is enabled.
     */
    private val handler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { _, exception ->
            if (EtsTrackerLog.isEnabled) {
                EtsTrackerLog.logger.log(Level.SEVERE, "Unhandled Exception Received: ${exception.message}")
            }
        }

    val default: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + handler
    )
}
