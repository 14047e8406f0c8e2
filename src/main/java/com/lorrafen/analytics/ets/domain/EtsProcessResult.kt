/*
 * Declares the integer result codes returned by ETS send operations. Marking these codes with
 * IntDef lets lint check that Int values annotated with EtsProcessResult are one of them. The
 * codes are not contiguous: ERROR_UNKNOWN is -1, OK is 0, and 3 is not defined.
 */
package com.lorrafen.analytics.ets.domain

import androidx.annotation.IntDef

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * RUNTIME retention keeps the annotation visible to reflection, beyond lint checks.
 */
@Retention(AnnotationRetention.RUNTIME)
@IntDef(
    EtsProcessResult.ERROR_UNKNOWN,
    EtsProcessResult.OK,
    EtsProcessResult.ERROR_ADID_MISSING,
    EtsProcessResult.ERROR_CONNECTION_NOT_AVAILABLE,
    EtsProcessResult.ERROR_SERVER_NOT_AVAILABLE,
    EtsProcessResult.ERROR_NO_MORE_EVENTS,
    EtsProcessResult.DISABLED
)
annotation class EtsProcessResult {
    companion object {
        /** Unknown error */
        const val ERROR_UNKNOWN = -1

        /** Event sent successfully */
        const val OK = 0

        /** Advertising id is missing */
        const val ERROR_ADID_MISSING = 1

        /** No connection available */
        const val ERROR_CONNECTION_NOT_AVAILABLE = 2

        /** Server not available */
        const val ERROR_SERVER_NOT_AVAILABLE = 4

        /** No more events in db to be sent */
        const val ERROR_NO_MORE_EVENTS = 5

        /** ETS disabled */
        const val DISABLED = 6
    }
}
