/*
 * Provides two shared coroutine scopes, one on the Default dispatcher and one on IO, each with its
 * own SupervisorJob so one failing child does not cancel its siblings, and one shared handler that
 * logs uncaught exceptions at SEVERE through ConsentLog.
 */
package com.lorrafen.consent2.coroutines

import com.lorrafen.consent2.log.ConsentLog
import com.lorrafen.log.BaseLog
import java.util.logging.Level
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object ConsentScope {

    /**
     * Keyed by CoroutineExceptionHandler so context lookup finds it; when ConsentLog is disabled
     * an uncaught exception is not logged at all.
     */
    private val handler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val log: BaseLog = ConsentLog
            val level = Level.SEVERE
            if (log.isEnabled) {
                log.logger.log(level, "Unhandled Exception Received: ${exception.message}", exception)
            }
        }
    }

    val default = CoroutineScope(SupervisorJob() + Dispatchers.Default + handler)
    val io = CoroutineScope(SupervisorJob() + Dispatchers.IO + handler)

}
