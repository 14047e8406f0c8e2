/*
 * Holds the vendor-list constants and reads the GDPR force flag from an applies state flow, giving
 * true only when the current state is a successful request whose data has it set.
 */
package com.lorrafen.consent2.applies

import kotlinx.coroutines.flow.StateFlow

private const val TAG = "[AppliesProvider]"

/**
 * Serves as the stored default when no server vendor-list version has been saved.
 */
const val GDPR_VENDOR_LIST_VERSION_UNKNOWN: Int = -1

const val GDPR_VENDOR_LIST_SPECIFICATION_LEGACY: Int = 2
/**
 * Latest version
 */
const val GDPR_VENDOR_LIST_SPECIFICATION_ACTUAL: Int = 3

/**
 * Returns [AppliesData.easyGdprForce] of a successful request, false otherwise.
 */
fun StateFlow<AppliesState>.isEasyGdprForce(): Boolean {
    return (value as? AppliesState.RequestSuccessful)?.data?.easyGdprForce ?: false
}
