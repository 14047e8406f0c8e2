package com.velsavio.hubbleandroidsdk.coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers that a part of Hubble runs its work on.
 */
interface CoroutineDispatchers {
    /**
     * Context of the part's own scope.
     */
    fun scopeContext(): CoroutineContext

    /**
     * Runs file and network work of the part, one task at a time and in the order given.
     */
    fun ioDispatcher(): CoroutineDispatcher
}
