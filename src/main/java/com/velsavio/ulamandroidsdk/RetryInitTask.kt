/*
 * Reruns AppLovinAdapterController.init on the timer's thread, reusing the controller's stored
 * appKey and listener with the context captured when the retry was scheduled.
 */
package com.velsavio.ulamandroidsdk

import android.content.Context
import android.util.Log

import com.velsavio.ulamandroidsdk.parameters.InitParameters

import java.util.TimerTask

/**
 * Task for retrying SDK initialization.
 *
 * @param context Android context.
 */
class RetryInitTask(private val context: Context) : TimerTask() {
    override fun run() {
        // Reinitialize the SDK.
        Log.d("AppLovinAdapter", "New attempt to initialize the AppLovin. Attempt number: ${AppLovinAdapterController.initializationAttempts + 1}")
        // init adds one to initializationAttempts inside its coroutine, which matches the number
        // logged above; if the SDK has initialized in the meantime, init reports
        // NetworkAlreadyInitialized instead.
        AppLovinAdapterController.init(
            initParameters = InitParameters(
                AppLovinAdapterController.appKey,
                context
            ), AppLovinAdapterController.listener)
    }
}
