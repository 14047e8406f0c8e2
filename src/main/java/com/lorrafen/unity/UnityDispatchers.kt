/*
 * Provides one named background thread for the Unity plugin. UnitySchedulers wraps the same
 * executor, so coroutines on single and Rx work run one at a time on that thread. Uncaught
 * coroutine exceptions are logged rather than thrown.
 */
package com.lorrafen.unity

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.asCoroutineDispatcher

object UnityDispatchers {

    private val handler = CoroutineExceptionHandler { _, exception ->
        UnityLog.e(exception.message ?: "", exception)
    }

    val executor: ExecutorService =
        Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "Unity-Plugin-Thread") }

    /**
     * Single-threaded coroutine dispatcher
     */
    val single: CoroutineContext = executor.asCoroutineDispatcher() + handler
}
