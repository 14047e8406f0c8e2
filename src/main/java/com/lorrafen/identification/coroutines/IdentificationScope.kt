/*
 * Provides three shared coroutine scopes for main-thread, CPU-bound and blocking IO work, all
 * sending uncaught failures to one handler that logs them.
 */
package com.lorrafen.identification.coroutines

import com.lorrafen.identification.log.IdentificationLog
import java.util.logging.Level
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object IdentificationScope {

    private val handler = CoroutineExceptionHandler { _, exception ->
        if (IdentificationLog.isEnabled) {
            IdentificationLog.logger.log(
                Level.SEVERE,
                "Unhandled Exception Received: ${exception.message}",
                exception
            )
        }
    }

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, so each scope stays
     * usable after an error.
     */
    val main = CoroutineScope(SupervisorJob() + Dispatchers.Main + handler)
    val default = CoroutineScope(SupervisorJob() + Dispatchers.Default + handler)
    val io = CoroutineScope(SupervisorJob() + Dispatchers.IO + handler)
}
