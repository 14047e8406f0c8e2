/*
 * Resolves the Adjust id. It returns an empty default when access is blocked or the user was
 * GDPR-forgotten, and throws when Adjust is not ready. It polls Adjust's enabled state, then uses
 * reflection on the private activity handler state to tell a forgotten user apart from a not-ready
 * SDK.
 */
package com.lorrafen.identification.id

import android.content.Context
import com.adjust.sdk.ActivityHandler
import com.adjust.sdk.ActivityState
import com.adjust.sdk.Adjust
import com.lorrafen.identification.log.IdentificationLog
import com.lorrafen.identification.utils.AdjustWrap
import com.lorrafen.utils.awaitWithRule
import java.lang.ref.WeakReference
import java.util.logging.Level

internal class AdjustLimitedAccessId(
    applicationContext: Context,
) : BaseLimitedAccessId(tag = "AdjustId") {

    /**
     * Held weakly so this object does not keep the context alive; once the context is collected,
     * getId throws.
     */
    private val context = WeakReference(applicationContext)
    private var activityHandler: ActivityHandler? = null

    override suspend fun getId(): String {
        if (idAccessDetermined.get() && !isIdAccessible.get()) {
            if (IdentificationLog.isEnabled) {
                IdentificationLog.logger.log(Level.FINE, "$tag access blocked, using empty id")
            }
            return defaultIdValue
        }

        val context = context.get()
            ?: throw RuntimeException("Missed Context")

        // Retries the enabled check with delays of 1, 2 and 5
        val result: Boolean? = awaitWithRule(longArrayOf(1L, 2L, 5L), true) {
            AdjustWrap.isEnabled(context)
        }

        // Anything other than a confirmed true counts as not enabled, including a null result.
        if (result != true) {
            tryInitActivityHandler()
            if (getIsGdprForgotten(activityHandler)) {
                if (IdentificationLog.isEnabled) {
                    IdentificationLog.logger.log(
                        Level.CONFIG,
                        "$tag: isGdprForgotten state detected, returning empty id"
                    )
                }
                return defaultIdValue
            }
            // Being neither enabled nor forgotten ends in an exception, unlike the empty id
            // returned for a forgotten user.
            throw Throwable("$tag not ready: adjust is not enabled")
        }

        val id = AdjustWrap.getAdid()

        return if (id.isNullOrEmpty()) {
            throw Throwable("$tag not ready")
        } else {
            id
        }
    }

    /**
     * Use reflection to collect isGdprForgotten adjust activity state variable
     *
     * @param activityHandler ActivityHandler instance to check variable state
     */
    private fun getIsGdprForgotten(activityHandler: ActivityHandler?): Boolean {
        if (activityHandler == null) {
            return false
        }

        var isGdprForgotten = false
        // Any reflection failure, such as a missing field, yields false, so the caller throws
        // instead of returning the empty id.
        try {
            val field = ActivityState::class.java.getDeclaredField("isGdprForgotten")
            field.isAccessible = true
            val activityState = activityHandler.activityState
            isGdprForgotten = field.getBoolean(activityState)
        } catch (ignored: Exception) {
        }
        return isGdprForgotten
    }

    private fun tryInitActivityHandler() {
        // Later calls reuse the cached handler; a null lookup leaves it unset, so the lookup
        // repeats next time.
        if (activityHandler != null) return

        //Damn reflection
        val adjust: Any = Adjust.getDefaultInstance()
        val activityHandlerField =
            adjust.javaClass.getDeclaredField("activityHandler")
        activityHandlerField.isAccessible = true
        val o = activityHandlerField[adjust]
        activityHandler = if (o is ActivityHandler) o else null
    }
}
