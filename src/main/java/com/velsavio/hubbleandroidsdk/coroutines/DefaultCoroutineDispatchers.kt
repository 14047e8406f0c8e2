package com.velsavio.hubbleandroidsdk.coroutines

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Each instance has its own lane on the IO threads: the state of the part that owns it is only
 * touched from work on that lane, so it needs no locks.
 */
class DefaultCoroutineDispatchers : CoroutineDispatchers {
    private val io = Dispatchers.IO.limitedParallelism(1)

    override fun scopeContext() = SupervisorJob() + io

    override fun ioDispatcher() = io
}
