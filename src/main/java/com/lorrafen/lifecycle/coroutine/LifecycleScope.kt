/*
 * Holds shared coroutine scopes for the lifecycle module, one on the IO dispatcher and one on
 * Default. Both use a handler that logs uncaught exceptions from launched coroutines.
 */
package com.lorrafen.lifecycle.coroutine

import com.lorrafen.ModulesApi
import com.lorrafen.lifecycle.log.LifecycleLog
import com.lorrafen.log.BaseLog
import java.util.logging.Level
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@ModulesApi
object LifecycleScope {

    /**
     * Writes only to the log, at SEVERE, and only when LifecycleLog is enabled.
     */
    private val handler = CoroutineExceptionHandler { _, exception ->
        val log: BaseLog = LifecycleLog
        if (log.isEnabled) {
            log.logger.log(Level.SEVERE, "Unhandled Exception Received: ${exception.message}", exception)
        }
    }

    /**
     * Use this to preform IO operations, for example:
     * query, read, write that could take more time
     */
    val io = CoroutineScope(SupervisorJob() + Dispatchers.IO + handler)

    /**
     * SupervisorJob keeps one child's failure from cancelling the scope or its other coroutines.
     */
    val default = CoroutineScope(SupervisorJob() + Dispatchers.Default + handler)

}
