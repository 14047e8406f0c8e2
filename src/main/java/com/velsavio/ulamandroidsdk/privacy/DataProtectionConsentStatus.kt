/*
 * Three consent states, Unknown, Granted and Revoked, with no attached logic.
 */
package com.velsavio.ulamandroidsdk.privacy

enum class DataProtectionConsentStatus {
    Unknown,
    Granted,
    Revoked
}
