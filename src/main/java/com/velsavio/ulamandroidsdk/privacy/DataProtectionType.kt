/*
 * Names the two regimes, GDPR and CCPA, that ULAMWrapper passes to UlamSDK.
 */
package com.velsavio.ulamandroidsdk.privacy

enum class DataProtectionType {
    GDPR,
    CCPA
}
