/*
 * Turns Adjust's one-shot callback getters into suspend functions that resume the caller with
 * whatever value the callback delivers.
 */
package com.lorrafen.identification.utils

import android.content.Context
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// Suspending wrappers around Adjust's callback-based getters
internal object AdjustWrap {

    /**
     * Inlined into each caller, which stays suspended until Adjust invokes the callback or the
     * coroutine is cancelled.
     */
    suspend inline fun getAdid(): String? =
        suspendCancellableCoroutine { continuation ->
            Adjust.getAdid {
                // A callback arriving after cancellation or after an earlier resume finds the
                // continuation inactive and is dropped, so each continuation is resumed at most
                // once.
                if (continuation.isActive) {
                    continuation.resume(it)
                }
            }
        }

    suspend inline fun isEnabled(applicationContext: Context): Boolean =
        suspendCancellableCoroutine { continuation ->
            Adjust.isEnabled(applicationContext) { isEnabled ->
                if (continuation.isActive) {
                    continuation.resume(isEnabled)
                }
            }
        }

    suspend inline fun getGoogleAdId(applicationContext: Context): String? =
        suspendCancellableCoroutine { continuation ->
            Adjust.getGoogleAdId(applicationContext) {
                if (continuation.isActive) {
                    continuation.resume(it)
                }
            }
        }

    suspend inline fun getAttribution(): AdjustAttribution? =
        suspendCancellableCoroutine { continuation ->
            Adjust.getAttribution {
                if (continuation.isActive) {
                    continuation.resume(it)
                }
            }
        }

    suspend inline fun getAmazonAdId(applicationContext: Context): String? =
        suspendCancellableCoroutine { continuation ->
            Adjust.getAmazonAdId(applicationContext) {
                if (continuation.isActive) {
                    continuation.resume(it)
                }
            }
        }

    /**
     * Unlike the other getters, the result is a non-null String, so the callback value is passed
     * through unchanged.
     */
    suspend inline fun getSdkVersion(): String =
        suspendCancellableCoroutine { continuation ->
            Adjust.getSdkVersion {
                if (continuation.isActive) {
                    continuation.resume(it)
                }
            }
        }
}
