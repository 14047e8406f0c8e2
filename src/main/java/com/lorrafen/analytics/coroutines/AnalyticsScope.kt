package com.lorrafen.analytics.coroutines

import com.lorrafen.analytics.log.AnalyticsLog
import java.util.logging.Level
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Provides two shared coroutine scopes, one on Dispatchers.Default and one on Dispatchers.IO. Each
 * has a SupervisorJob, so one failing child does not cancel its siblings.
 */
internal object AnalyticsScope {

    /**
     * Uncaught failures are logged at SEVERE only when analytics logging is enabled.
     */
    private val handler = CoroutineExceptionHandler { _, exception ->
        if (AnalyticsLog.isEnabled) {
            AnalyticsLog.logger.log(Level.SEVERE, "Unhandled Exception Received: ${exception.message}", exception)
        }
    }

    val default = CoroutineScope(SupervisorJob() + Dispatchers.Default + handler)

    val io = CoroutineScope(SupervisorJob() + Dispatchers.IO + handler)
}
