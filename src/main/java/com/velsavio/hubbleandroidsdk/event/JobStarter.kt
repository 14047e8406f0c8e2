/*
 * Launches a job that waits five seconds and then sends the next batch, unless the stored send job
 * is still active.
 */
package com.velsavio.hubbleandroidsdk.event

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class JobStarter(private val owner: EventQueue) {

    fun start() {
        val sendJob = owner.sendJob

        if (sendJob == null || sendJob.isCompleted) {
            owner.sendJob = owner.scope.launch {
                delay(5000L)
                owner.scope.launch { owner.sendNextBatch() }
            }
        }
    }

}
