/*
 * Turns broadcasts that match intentFilter into an Observable of Intents when passed to
 * Observable.create. Each subscription registers its own receiver and unregisters it when the
 * subscription is cancelled. The subscribing thread must have a Looper, and that Looper decides
 * where onReceive runs.
 */
package com.lorrafen.rx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RxBroadcastReceiver(
    private val context: Context,
    private val intentFilter: IntentFilter,
    private val flags: Int = Context.RECEIVER_NOT_EXPORTED
) : ObservableOnSubscribe<Intent> {
    override fun subscribe(emitter: ObservableEmitter<Intent>) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Null intents are dropped, because RxJava streams cannot carry null.
                if (intent != null) {
                    emitter.onNext(intent)
                }
            }
        }

        val myLooper = Looper.myLooper()
        if (myLooper == null) {
            emitter.onError(Exception("Check your thread looper"))
        } else if (myLooper == Looper.getMainLooper()) {
            context.registerReceiver(receiver, intentFilter, flags)
            emitter.setCancellable { context.unregisterReceiver(receiver) }
        } else {
            // Otherwise a Handler on this thread's looper delivers broadcasts here, and no sender
            // permission is required.
            context.registerReceiver(
                receiver,
                intentFilter,
                null,
                Handler(myLooper),
                flags
            )
            emitter.setCancellable { context.unregisterReceiver(receiver) }
        }
    }
}
