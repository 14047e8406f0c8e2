package com.velsavio.ulamandroidsdk.mediation.internal

import java.util.TimerTask

/**
 * Ends a collector's wait for bidding tokens.
 */
internal class TimeoutTask(private val collector: BiddingTokenCollector) : TimerTask() {
    override fun run() = collector.complete()
}
