package com.velsavio.ulamandroidsdk.event.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The scope the event jobs run in, off the caller's thread.
 */
internal object EventCoroutineHelper {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun scope() = scope
}
