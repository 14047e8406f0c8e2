/*
 * Models the applies request lifecycle: idle, loading, and success with data or failure with
 * error.
 */
package com.lorrafen.consent2.applies

sealed class AppliesState {

    object Idle : AppliesState()

    object AppliesLoading : AppliesState()

    data class RequestSuccessful(
        val data: AppliesData
    ) : AppliesState()

    data class RequestFailed(
        val error: Throwable
    ) : AppliesState()
}
