/*
 * Turns the broadcasts that match intentFilter into a Flow of Intents. Each collector registers
 * its own receiver and unregisters it when collection ends.
 */
package com.lorrafen.coroutines

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class FlowBroadcastReceiver(
    private val context: Context,
    private val intentFilter: IntentFilter,
    private val flags: Int
) {
    fun asFlow(): Flow<Intent> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null) trySend(intent)
            }
        }
        context.registerReceiver(receiver, intentFilter, flags)
        awaitClose { context.unregisterReceiver(receiver) }
    }
}
